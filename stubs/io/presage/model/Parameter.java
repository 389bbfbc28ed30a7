// Stand-in for the Presage (now Ogury) ad SDK's Parameter: a value an ad overrides, handed to its
// JavaScript as JSON. No Presage ad is ever served here, so it carries nothing.
package io.presage.model;

public class Parameter {
}
