/*
 * Dagger members injector for AsyncConsumerController. attach resolves the ConsumerController
 * binding, getDependencies reports it as a members dependency, and injectMembers stores its value
 * in the task's mProcessor field. The class has no get, so this binding fills an existing task but
 * never constructs one.
 */
package com.dorromex.consumerauth.async;

import com.dorromex.consumerauth.ConsumerController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AsyncConsumerController$$InjectAdapter extends Binding<AsyncConsumerController>
    implements MembersInjector<AsyncConsumerController>
{

    /*==
    Binding Variables
    ==*/

    private Binding<ConsumerController> mProcessor;

    /*==
    Constructor
    ==*/

    public AsyncConsumerController$$InjectAdapter()
    {
        // Only the members key is given, so the graph can inject into an existing task but has no
        // key to provide one.
        super(
            null,
            "members/com.dorromex.consumerauth.async.AsyncConsumerController",
            false,
            AsyncConsumerController.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Resolves through ConsumerController's own non-singleton binding, so each injection
        // receives a newly built controller.
        mProcessor = (Binding<ConsumerController>) linker.requestBinding(
            "com.dorromex.consumerauth.ConsumerController",
            AsyncConsumerController.class,
            getClass().getClassLoader()
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> membersBindings)
    {

        // A members dependency because the controller reaches the task by field assignment, not by
        // constructor.
        membersBindings.add(mProcessor);
    }

    @Override
    public void injectMembers(AsyncConsumerController object)
    {
        // mProcessor is package-private, which lets this class in the same package assign it
        // directly.
        object.mProcessor = mProcessor.get();

    }

}
