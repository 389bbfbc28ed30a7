/*
 * Builds the consumer-auth dependency graph. initialise takes the graph stored under key 9931,
 * extends it with a ConsumerModule wrapping the given parser, and stores the result under 9930.
 * ConsumerController and AsyncConsumerController read that graph when constructed, so initialise
 * must run first.
 */
package com.dorromex.consumerauth;

import com.dorromex.consumerauth.dagger.ConsumerModule;
import com.dorromex.consumerauth.model.parser.IConsumerModelParser;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.utility.Parameter;

import dagger.ObjectGraph;

public class ConsumerComponent
{

    /*==
    Public Methods
    ==*/

    public void initialise(IConsumerModelParser consumerModelParser)
    {
        Parameter.isNotNull(consumerModelParser, "ConsumerModelParser must not be null");

        // Extends the graph registered under 9931 and registers the result under 9930
        ObjectGraph graph = ObjectGraphRepository.getInstance().get(9931);
        // plus returns the extended graph, which is why the result is reassigned before it is
        // stored.
        graph = graph.plus(new ConsumerModule(consumerModelParser));
        ObjectGraphRepository.getInstance().add(9930, graph);
    }

}
