/*
 * Binding that builds LoginResponseProcessor, filling its ConsumerResultProcessor and
 * ConsumerEventWrapper fields and then any members declared on AbstractProcessor. attach must run
 * before get or injectMembers, since both read the bindings it resolves. getDependencies lists all
 * three bindings so the linker resolves them as well.
 */
package com.dorromex.consumerauth.processor;

import com.dorromex.consumerauth.ConsumerEventWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link LoginResponseProcessor}.
 *
 */
public final class LoginResponseProcessor$$InjectAdapter extends Binding<LoginResponseProcessor>
  implements MembersInjector<LoginResponseProcessor>, Provider<LoginResponseProcessor> {
  private Binding<ConsumerResultProcessor> mConsumerResultProcessor;
  private Binding<ConsumerEventWrapper> mConsumerEventWrapper;
  /**
   * Injects members inherited from AbstractProcessor through that type's own members binding.
   */
  private Binding<AbstractProcessor> supertype;

  public LoginResponseProcessor$$InjectAdapter() {
    super("com.dorromex.consumerauth.processor.LoginResponseProcessor", "members/com.dorromex.consumerauth.processor.LoginResponseProcessor", false, LoginResponseProcessor.class);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConsumerResultProcessor = (Binding<ConsumerResultProcessor>) linker.requestBinding("com.dorromex.consumerauth.processor.ConsumerResultProcessor", LoginResponseProcessor.class, getClass().getClassLoader());
    mConsumerEventWrapper = (Binding<ConsumerEventWrapper>) linker.requestBinding("com.dorromex.consumerauth.ConsumerEventWrapper", LoginResponseProcessor.class, getClass().getClassLoader());
    // The members/ prefix asks for field injection only, and the false flag lets this resolve even
    // when AbstractProcessor has nothing to inject.
    supertype = (Binding<AbstractProcessor>) linker.requestBinding("members/com.dorromex.consumerauth.processor.AbstractProcessor", LoginResponseProcessor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConsumerResultProcessor);
    injectMembersBindings.add(mConsumerEventWrapper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoginResponseProcessor get() {
    LoginResponseProcessor result = new LoginResponseProcessor();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoginResponseProcessor object) {
    object.mConsumerResultProcessor = mConsumerResultProcessor.get();
    object.mConsumerEventWrapper = mConsumerEventWrapper.get();
    // The processor's own fields are set first, then the supertype binding runs on the same
    // object.
    supertype.injectMembers(object);
  }

}
