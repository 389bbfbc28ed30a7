package com.dorromex.reporting.model;

import android.content.Context;

import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Instances are created only by AnalyticsEventBuilder. Name and type cannot change afterwards.
 */
public class AnalyticsEvent {

	private String mName;
	private Map<String, Object> mProperties;
	private EventType mType;

	/**
	 * Hide default constructor as this object should be constructed using the AnalyticsEventBuilder
	 */
	private AnalyticsEvent() {
		mProperties = new HashMap<>();
	}

	public String getName() {
		return mName;
	}

	private void setName(String value) {
		this.mName = value;
	}

	/**
	 * This returns the internal map itself, so changes made by the caller alter this event.
	 */
	public Map<String, Object> getProperties() {
		return mProperties;
	}

	private void setProperty(String key, Object value) {
		mProperties.put(key, value);
	}

	public EventType getEventType() {
		return mType;
	}

	private void setEventType(EventType type) {
		this.mType = type;
	}

	/**
	 * One builder can build several events. Each build reads fresh core properties, including a
	 * new timestamp.
	 */
	public static class AnalyticsEventBuilder {
		private CorePropertiesGenerator mGenerator;
		private Map<String, Object> mProperties;
		private IReportable mReportable;
		private String mName;
		private EventType mType;

		/**
		 * Construct a new AnalyticsEventBuilder
		 *
		 * @param context The context used to retrieve hardware information needed for
		 *                AnalyticsEvent core properties
		 */
		public AnalyticsEventBuilder(Context context) {
			Parameter.isNotNull(context, "Parameter context must not be null.");
			mProperties = new HashMap<>();

			// The generator is created once per builder, but its values are read again on every
			// build.
			mGenerator = getCorePropertiesFactory().getCorePropertiesGenerator(context);
		}

		/**
		 * Set the name of this AnalyticsEvent
		 *
		 * @param name The name to assign to this AnalyticsEvent
		 * @return A reference to this AnalyticsEventBuilder
		 */
		public AnalyticsEventBuilder setName(String name) {
			Parameter.isNotNullOrEmpty(name, "Parameter name must not be null or empty");
			this.mName = name;
			return this;
		}

		/**
		 * Set the type of this AnalyticsEvent
		 *
		 * @param type The type of this AnalyticsEvent
		 * @return A reference to this AnalyticsEventBuilder
		 */
		public AnalyticsEventBuilder setType(EventType type) {
			Parameter.isNotNull(type, "Parameter type must not be null or empty");
			this.mType = type;
			return this;
		}

		/**
		 * Set the {@link IReportable} object of this AnalyticsEvent
		 *
		 * @param reportable The {@link IReportable} to assign to this AnalyticsEvent
		 * @return A reference to this AnalyticsEventBuilder
		 */
		public AnalyticsEventBuilder setReportable(IReportable reportable) {
			// null is accepted and means there are no external properties.
			this.mReportable = reportable;
			return this;
		}

		/**
		 * Set a named property of this AnalyticsEvent with the given key and value
		 *
		 * @param key The key to use
		 * @param value The value to assign to the given key
		 * @return A reference to this AnalyticsEventBuilder
		 */
		public AnalyticsEventBuilder setProperty(String key, Object value) {
			Parameter.isNotNullOrEmpty(key, "Parameter key must not be null or empty");
			Parameter.isNotNull(value, "Parameter value must not be null");
			// A later call with the same key replaces the earlier value.
			mProperties.put(key, value);
			return this;
		}

		/**
		 * Replaces the properties of this event with the given Map. The Map itself is used, not
		 * a copy.
		 *
		 * @param properties Key-value pairs to use as the properties of this event
		 * @return A reference to this AnalyticsEventBuilder
		 */
		public AnalyticsEventBuilder setPropertyMap(Map<String, Object> properties) {
			Parameter.isNotNull(properties, "Parameter eventData must not be null.");
			// This discards properties set earlier. Later setProperty calls write into the
			// caller's map.
			this.mProperties = properties;
			return this;
		}

		/**
		 * Create an {@link AnalyticsEvent} with the given parameters
		 *
		 * @return A new {@link AnalyticsEvent}. It is guaranteed not to be null
		 */
		public AnalyticsEvent build() {
			AnalyticsEvent event = new AnalyticsEvent();

			if (mName == null) {
				throw new IllegalStateException("Must set event name before building");
			}
			if (mType == null) {
				throw new IllegalStateException("Must set event type before building");
			}

			event.setName(mName);
			event.setEventType(mType);

			// Add core properties, which are the minimum properties that need to be reported with
			// every event
			CoreProperties coreProperties = mGenerator.getCoreProperties();
			// Reserved keys include the hardware keys, because CoreProperties adds them to the
			// same map.
			Map<String, Object> coreExtended = coreProperties.getProperties();
			Set<String> reservedKeys = coreExtended.keySet();

			// Add locally-stored properties
			Set<Entry<String, Object>> generalProperties = mProperties.entrySet();
			// Any reserved-key collision throws before the event is returned, so a partly filled
			// event never escapes.
			addCustomPropertiesToEventOrThrow(generalProperties, event, reservedKeys);

			// Add external Reportable properties
			if (mReportable != null && mReportable.getProperties() != null) {
				// Reportable values replace local values with the same key, because they are put
				// later.
				Set<Entry<String, Object>> propertiesToAdd = mReportable.getProperties().entrySet();
				addCustomPropertiesToEventOrThrow(propertiesToAdd, event, reservedKeys);
			}


			// Add reserved properties last
			for (Entry<String, Object> current : coreExtended.entrySet()) {
				// Collisions have already thrown, so this loop never overwrites a custom key.
				event.setProperty(current.getKey(), current.getValue());
			}

			return event;
		}

		/**
		 * Factory method to retrieve a new CorePropertiesFactory.
		 *
		 * @return A new CorePropertiesFactory
		 */
		protected CorePropertiesFactory getCorePropertiesFactory() {
			// Subclasses can override this to supply a different factory.
			return new CorePropertiesFactory();
		}

		// Adds the key-value pairs from properties to the given AnalyticsEvent as long as the
		// properties do not contain a key matching a key in the given reservedKeys Set
		private void addCustomPropertiesToEventOrThrow(Set<Entry<String, Object>> properties,
				AnalyticsEvent event, Set<String> reservedKeys) {
			// Values are copied as they are. Unlike setProperty, nulls that come from a map or a
			// reportable are kept.
			for (Entry<String, Object> current : properties) {
				String key = current.getKey();
				if (reservedKeys.contains(key)) {
					throw new IllegalStateException("Must not override reserved property with key "
							+ "\"" + key + "\"");
				}
				Object value = current.getValue();
				event.setProperty(key, value);
			}
		}
	}
}
