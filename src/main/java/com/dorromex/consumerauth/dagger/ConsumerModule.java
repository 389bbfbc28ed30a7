/*
 * Dagger module that extends the TpAuthModule graph with consumer bindings. It supplies the model
 * parser given to its constructor, one shared analytics tracker, and three AbstractProcessor
 * bindings. The Login, Logout and Register qualifiers tell those three bindings apart, and each is
 * backed by a concrete processor that Dagger builds and passes in.
 */
package com.dorromex.consumerauth.dagger;

import com.dorromex.consumerauth.ConsumerController;
import com.dorromex.consumerauth.async.AsyncConsumerController;
import com.dorromex.consumerauth.dagger.annotation.Login;
import com.dorromex.consumerauth.dagger.annotation.Logout;
import com.dorromex.consumerauth.dagger.annotation.Register;
import com.dorromex.consumerauth.model.parser.IConsumerModelParser;
import com.dorromex.consumerauth.processor.AbstractProcessor;
import com.dorromex.consumerauth.processor.ConsumerResultProcessor;
import com.dorromex.consumerauth.processor.LoginResponseProcessor;
import com.dorromex.consumerauth.processor.LogoutResponseProcessor;
import com.dorromex.consumerauth.processor.RegistrationResponseProcessor;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.tappointauth.dagger.TpAuthModule;
import com.dorromex.utility.Parameter;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger module providing consumer specific dependencies.
 * Sub-module of {@link com.dorromex.tappointauth.dagger.TpAuthModule}.
 */
@Module
(
        addsTo = TpAuthModule.class,
        injects = {
                ConsumerController.class,
                AsyncConsumerController.class,
                ConsumerResultProcessor.class
        }
)
public class ConsumerModule {

    public static final int GRAPH_KEY = 9930;
    // Kept for the module's lifetime; providesModelParser returns this same instance to every
    // injection point, even without @Singleton.
    private IConsumerModelParser mModelParser;

    /**
     * Constructs a new module instance with the specified model parser to be injected.
     *
     * @param modelParser a model parser to be provided by this module; must not be null.
     */
    public ConsumerModule(IConsumerModelParser modelParser) {
        // Checked before it is stored, so the provider below is not handed a null parser.
        Parameter.isNotNull(modelParser, "IConsumerModelParser must not be null.");
        this.mModelParser = modelParser;
    }

    @Provides
    public IConsumerModelParser providesModelParser() {
        return mModelParser;
    }

    // @Singleton makes the graph cache the first result, so later injections reuse that tracker.
    @Provides
    @Singleton
    public AnalyticsTracker providesAnalyticsTracker() {
        return AnalyticsTracker.getInstance();
    }

    // Because all three bindings share the type AbstractProcessor, an injection point must carry
    // @Login to receive this login processor.
    @Provides
    @Login
    public AbstractProcessor provideLoginResponseProcessor(LoginResponseProcessor processor) {
        return processor;
    }

    @Provides
    @Logout
    public AbstractProcessor provideLogoutResponseProcessor(LogoutResponseProcessor processor) {
        // An injection point needs @Logout to receive the logout processor.
        return processor;
    }

    // An injection point needs @Register to receive the registration processor.
    @Provides
    @Register
    public AbstractProcessor provideRegisterResponseProcessor(RegistrationResponseProcessor processor) {
        return processor;
    }
}
