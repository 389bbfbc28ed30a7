/*
 * Lazily creates one Apple parser, one Eddystone parser and one scanner parser, caches each, and
 * returns the cached instance on later calls. Both device parsers share the single
 * ProximityCalculator built in the constructor.
 */
package com.dorromex.ble.parser;

import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.ble.parser.interfaces.DeviceParser;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * A factory class to manage the custom advertisement parsers.
 */
public class ParserDependencyFactory {
    private ProximityCalculator mProximityCalculator;
    private BleScannerParser mBleScannerParser;
    private DeviceParser mAppleParser;
    private DeviceParser mEddystoneParser;

    public ParserDependencyFactory() {
        this.mProximityCalculator = new ProximityCalculator();
    }

    public DeviceParser getAppleParser() {
        if (mAppleParser == null) {
            mAppleParser = new AppleParserImpl(mProximityCalculator);
        }
        return mAppleParser;
    }

    public DeviceParser getEddystoneParser() {
        if (mEddystoneParser == null) {
            mEddystoneParser = new EddystoneParserImpl(mProximityCalculator);
        }
        return mEddystoneParser;
    }

    public BleScannerParser getBleScannerParser(List<DeviceParser> deviceParsers) {
        Parameter.isNotNull(deviceParsers, "Parameter deviceParsers must not be null.");
        // The list is checked for null on every call, but only the first call's list is used;
        // later calls return the cached parser unchanged.
        if (mBleScannerParser == null) {
            mBleScannerParser = new BleScannerParserImpl(deviceParsers);
        }
        return mBleScannerParser;
    }

}
