/*
 * Registers the reporting object graph, built from ReportingModule, with the shared repository
 * under key 9914.
 */
package com.dorromex.reporting;

import android.content.Context;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.reporting.dagger.ReportingModule;
import com.dorromex.utility.Parameter;

import dagger.ObjectGraph;

/**
 * Reporting component to jump start reporting features
 */
public class ReportingComponent {
    public void initialise(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        // The context is only checked for null and is not passed on to the graph.
        ObjectGraphRepository.getInstance().add(9914,
                ObjectGraph.create(new ReportingModule()));
    }
}
