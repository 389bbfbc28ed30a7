/*
 * Dependency-injection binding that builds ConsumerResultProcessor and fills its three injected
 * fields. The linker first calls attach to resolve the parser, event wrapper and config bindings
 * by key, then getDependencies reports them as member dependencies. get and injectMembers only
 * work after attach, since both read the bindings it stores.
 */
package com.dorromex.consumerauth.processor;

import com.dorromex.config.ConfigManager;
import com.dorromex.consumerauth.ConsumerEventWrapper;
import com.dorromex.consumerauth.model.parser.IConsumerModelParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link ConsumerResultProcessor}.
 *
 */
public final class ConsumerResultProcessor$$InjectAdapter extends Binding<ConsumerResultProcessor>
  implements MembersInjector<ConsumerResultProcessor>, Provider<ConsumerResultProcessor> {
  private Binding<IConsumerModelParser> mConsumerParser;
  private Binding<ConsumerEventWrapper> mEventWrapper;
  private Binding<ConfigManager> mConfigManager;

  public ConsumerResultProcessor$$InjectAdapter() {
    // Registers both the provide key and the members/ key for the class; false marks the binding
    // as not singleton-scoped.
    super("com.dorromex.consumerauth.processor.ConsumerResultProcessor", "members/com.dorromex.consumerauth.processor.ConsumerResultProcessor", false, ConsumerResultProcessor.class);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, so renaming an injected type must be matched in
    // these strings.
    mConsumerParser = (Binding<IConsumerModelParser>) linker.requestBinding("com.dorromex.consumerauth.model.parser.IConsumerModelParser", ConsumerResultProcessor.class, getClass().getClassLoader());
    mEventWrapper = (Binding<ConsumerEventWrapper>) linker.requestBinding("com.dorromex.consumerauth.ConsumerEventWrapper", ConsumerResultProcessor.class, getClass().getClassLoader());
    mConfigManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", ConsumerResultProcessor.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member dependencies are reported because instances are built with the no-argument
    // constructor.
    injectMembersBindings.add(mConsumerParser);
    injectMembersBindings.add(mEventWrapper);
    injectMembersBindings.add(mConfigManager);
  }

  @Override
  public ConsumerResultProcessor get() {
    ConsumerResultProcessor result = new ConsumerResultProcessor();
    // Fields are set right after construction, so get never hands out a half-injected instance.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConsumerResultProcessor object) {
    object.mConsumerParser = mConsumerParser.get();
    object.mEventWrapper = mEventWrapper.get();
    object.mConfigManager = mConfigManager.get();
  }

}
