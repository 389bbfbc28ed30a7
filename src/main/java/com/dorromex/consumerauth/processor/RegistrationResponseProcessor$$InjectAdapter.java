/*
 * Binding that builds RegistrationResponseProcessor in the same three steps as the login binding.
 * attach resolves the ConsumerResultProcessor, ConsumerEventWrapper and AbstractProcessor members
 * bindings, getDependencies reports them, and get or injectMembers fills the fields. Calling get
 * before attach would read null bindings.
 */
package com.dorromex.consumerauth.processor;

import com.dorromex.consumerauth.ConsumerEventWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link RegistrationResponseProcessor}.
 *
 */
public final class RegistrationResponseProcessor$$InjectAdapter extends Binding<RegistrationResponseProcessor>
  implements MembersInjector<RegistrationResponseProcessor>, Provider<RegistrationResponseProcessor> {
  private Binding<ConsumerResultProcessor> mConsumerResultProcessor;
  private Binding<ConsumerEventWrapper> mConsumerEventWrapper;
  private Binding<AbstractProcessor> supertype;

  public RegistrationResponseProcessor$$InjectAdapter() {
    // The provide key and the members/ key name the same class, and false leaves the binding
    // unscoped.
    super("com.dorromex.consumerauth.processor.RegistrationResponseProcessor", "members/com.dorromex.consumerauth.processor.RegistrationResponseProcessor", false, RegistrationResponseProcessor.class);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConsumerResultProcessor = (Binding<ConsumerResultProcessor>) linker.requestBinding("com.dorromex.consumerauth.processor.ConsumerResultProcessor", RegistrationResponseProcessor.class, getClass().getClassLoader());
    mConsumerEventWrapper = (Binding<ConsumerEventWrapper>) linker.requestBinding("com.dorromex.consumerauth.ConsumerEventWrapper", RegistrationResponseProcessor.class, getClass().getClassLoader());
    // The supertype key uses the members/ prefix, so only AbstractProcessor's fields are injected
    // and no new instance is built.
    supertype = (Binding<AbstractProcessor>) linker.requestBinding("members/com.dorromex.consumerauth.processor.AbstractProcessor", RegistrationResponseProcessor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The getBindings set stays empty because construction uses the no-argument constructor.
    injectMembersBindings.add(mConsumerResultProcessor);
    injectMembersBindings.add(mConsumerEventWrapper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RegistrationResponseProcessor get() {
    RegistrationResponseProcessor result = new RegistrationResponseProcessor();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RegistrationResponseProcessor object) {
    object.mConsumerResultProcessor = mConsumerResultProcessor.get();
    object.mConsumerEventWrapper = mConsumerEventWrapper.get();
    // Runs after the subclass fields are set, on the same instance.
    supertype.injectMembers(object);
  }

}
