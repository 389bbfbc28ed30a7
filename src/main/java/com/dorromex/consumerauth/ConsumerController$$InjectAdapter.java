/*
 * Dagger binding that supplies and populates ConsumerController. The linker calls attach to
 * resolve one binding per injected field. Each binding is keyed by type name, and the three
 * AbstractProcessor fields also carry a qualifier annotation in the key. getDependencies then
 * reports those bindings as member dependencies. get builds an instance and injectMembers copies
 * each resolved value into the matching package-private field, so attach must run before either is
 * used.
 */
package com.dorromex.consumerauth;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.consumerauth.model.ConsumerRequestDetailBuilder;
import com.dorromex.consumerauth.processor.AbstractProcessor;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject POJO.
 */
public final class ConsumerController$$InjectAdapter extends Binding<ConsumerController>
    implements MembersInjector<ConsumerController>, Provider<ConsumerController>
{

    /*==
    Binding Variables
    ==*/

    private Binding<ConsumerRequestDetailBuilder> mBuilder;
    private Binding<Context> mContext;
    private Binding<AbstractProcessor> mLoginResponseProcessor;
    private Binding<AbstractProcessor> mLogoutResponseProcessor;
    private Binding<AbstractProcessor> mRegisterResponseProcessor;
    private Binding<RequesterWrapper> mRequester;
    private Binding<ConfigManager> configManager;

    /*==
    Constructor
    ==*/

    public ConsumerController$$InjectAdapter()
    {
        // Registers both the provide key and the members key for ConsumerController; false marks
        // the binding as not a singleton, so each get call builds a new controller.
        super(
            "com.dorromex.consumerauth.ConsumerController",
            "members/com.dorromex.consumerauth.ConsumerController",
            false,
            ConsumerController.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Each key is the fully qualified type name, and ConsumerController is passed as the class
        // that requires it.
        mBuilder = (Binding<ConsumerRequestDetailBuilder>) linker.requestBinding(
            "com.dorromex.consumerauth.model.ConsumerRequestDetailBuilder",
            ConsumerController.class,
            getClass().getClassLoader()
        );
        mContext = (Binding<Context>) linker.requestBinding(
            "android.content.Context",
            ConsumerController.class,
            getClass().getClassLoader()
        );
        // The three processors share one type, so the key starts with the qualifier annotation
        // (Login, Register, Logout) to tell them apart; each key must match the qualifier on the
        // corresponding field of ConsumerController.
        mLoginResponseProcessor = (Binding<AbstractProcessor>) linker.requestBinding(
            "@com.dorromex.consumerauth.dagger.annotation.Login()/com"
                + ".dorromex.consumerauth.processor.AbstractProcessor",
            ConsumerController.class,
            getClass().getClassLoader()
        );
        mRegisterResponseProcessor = (Binding<AbstractProcessor>) linker.requestBinding(
            "@com.dorromex.consumerauth.dagger.annotation.Register()/com"
                + ".dorromex.consumerauth.processor.AbstractProcessor",
            ConsumerController.class,
            getClass().getClassLoader()
        );
        mLogoutResponseProcessor = (Binding<AbstractProcessor>) linker.requestBinding(
            "@com.dorromex.consumerauth.dagger.annotation.Logout()/com"
                + ".dorromex.consumerauth.processor.AbstractProcessor",
            ConsumerController.class,
            getClass().getClassLoader()
        );
        mRequester = (Binding<RequesterWrapper>) linker.requestBinding(
            "com.dorromex.tappointauth.connect.RequesterWrapper",
            ConsumerController.class,
            getClass().getClassLoader()
        );

        this.configManager = (Binding<ConfigManager>) linker.requestBinding(
            "com.dorromex.config.ConfigManager",
            ConsumerController.class,
            this.getClass().getClassLoader()
        );
    }

    /**
     * All seven bindings are members dependencies because ConsumerController receives them by
     * field injection rather than through its constructor, so injectBindings is left untouched.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> membersBindings)
    {
        membersBindings.add(mBuilder);
        membersBindings.add(mContext);
        membersBindings.add(mLoginResponseProcessor);
        membersBindings.add(mRegisterResponseProcessor);
        membersBindings.add(mLogoutResponseProcessor);
        membersBindings.add(mRequester);

        membersBindings.add(this.configManager);
    }

    @Override
    public ConsumerController get()
    {
        // The no-arg constructor itself injects from the graph under key 9930; injectMembers then
        // assigns every field again from this adapter's linked bindings.
        ConsumerController pojo = new ConsumerController();
        injectMembers(pojo);
        return pojo;
    }

    @Override
    public void injectMembers(ConsumerController object)
    {
        // Each assignment takes the current value from the binding that attach resolved for that
        // field.
        object.mBuilder = mBuilder.get();
        object.mContext = mContext.get();
        object.mLoginResponseProcessor = mLoginResponseProcessor.get();
        object.mRegisterResponseProcessor = mRegisterResponseProcessor.get();
        object.mLogoutResponseProcessor = mLogoutResponseProcessor.get();
        object.mRequester = mRequester.get();

        object.configManager = this.configManager.get();
    }

}
