package com.dorromex.consumerauth.dao;

import com.dorromex.consumerauth.model.AbstractConsumerModel;

/**
 * IConsumerDao
 * <p>
 * An interface that defines methods to store and retrieve the current logged in user.
 * <p>
 */
public interface IConsumerDao<T extends AbstractConsumerModel> {

    /**
     * Stores an {@link AbstractConsumerModel} instance.
     *
     * @param consumerModel The {@link AbstractConsumerModel} instance to store.
     *
     * @return A boolean stating if the instance was stored.
     */
    boolean save( T consumerModel );

    /**
     * Retrieves an {@link AbstractConsumerModel} instance.
     *
     * @return The {@link AbstractConsumerModel} instance.
     */
    T load();

    /**
     * Clears the {@link AbstractConsumerModel} instance.
     *
     * @return A boolean stating if the instance was cleared.
     */
    boolean clear();
}
