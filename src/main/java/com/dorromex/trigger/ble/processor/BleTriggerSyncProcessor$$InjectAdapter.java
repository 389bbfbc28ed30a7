package com.dorromex.trigger.ble.processor;

import com.dorromex.trigger.ble.BleTriggerController;
import com.dorromex.trigger.ble.model.IBleTriggerParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is an automatically generated dagger injector implementation for the
 * injected fields in the BleTriggerSyncProcessor class.
 * NOTE: This class should not be tampered with.
 */
public final class BleTriggerSyncProcessor$$InjectAdapter extends Binding<BleTriggerSyncProcessor> implements MembersInjector<BleTriggerSyncProcessor>, Provider<BleTriggerSyncProcessor> {
  private Binding<IBleTriggerParser> mTriggerParser;
  private Binding<BleTriggerController> mTriggerController;

  public BleTriggerSyncProcessor$$InjectAdapter() {
    // These are the provide key and the members key for this type; false marks the binding as not
    // a singleton.
    super("com.dorromex.trigger.ble.processor.BleTriggerSyncProcessor", "members/com.dorromex.trigger.ble.processor.BleTriggerSyncProcessor", false, BleTriggerSyncProcessor.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key strings must equal the fully qualified field types, so renaming or moving those
    // types means updating them here.
    mTriggerParser = (Binding<IBleTriggerParser>) linker.requestBinding("com.dorromex.trigger.ble.model.IBleTriggerParser", BleTriggerSyncProcessor.class, getClass().getClassLoader());
    mTriggerController = (Binding<BleTriggerController>) linker.requestBinding("com.dorromex.trigger.ble.BleTriggerController", BleTriggerSyncProcessor.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies to inject on this class from dagger.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies because they are fields, not constructor arguments.
    injectMembersBindings.add(mTriggerParser);
    injectMembersBindings.add(mTriggerController);
  }

  /**
   * Returns an instance of BleTriggerSyncProcessor with all of its
   * injected dependencies set.
   */
  @Override
  public BleTriggerSyncProcessor get() {
    // The no-argument constructor runs first, so the injected fields are still null inside it.
    BleTriggerSyncProcessor result = new BleTriggerSyncProcessor();
    injectMembers(result);
    return result;
  }

  /**
   * Injects all of the @Inject annotated dependencies for the
   * requested instance.
   */
  @Override
  public void injectMembers(BleTriggerSyncProcessor object) {
    // attach must have run before this, or these bindings are null.
    object.mTriggerParser = mTriggerParser.get();
    object.mTriggerController = mTriggerController.get();
  }
}
