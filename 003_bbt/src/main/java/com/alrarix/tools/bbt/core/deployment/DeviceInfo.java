package com.alrarix.tools.bbt.core.deployment;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.DevicePIN;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Data-type describing a particular device line information.
 */
public class DeviceInfo {

    /**
     *
     * Represents the hardware type of the device
     * 
     */
    public enum DeviceHardwareType {
        /**
         * A production device
         */
        PRODUCTION,
        /**
         * A development sku device
         */
        DEVELOPMENT,
        /**
         * The device type hardware type is unknown
         */
        UNKNOWN
    };

    /**
     *
     * Represents the nature of the device's development mode wait
     * 
     */
    public enum DevelopmentModeWaiting {
        /**
         * The development mode wait is false
         */
        FALSE,
        /**
         * The development mode wait is true
         */
        TRUE,
        /**
         * The development mode wait is unknown
         */
        UNKNOWN,
    };

    /**
     * An optional literal "[n]" prefix, a key, a colon, at most one character, a colon and the
     * value. For example, "[n]devicepin::0x1234" gives key "devicepin" and value "0x1234". The key
     * group is greedy, so on a line with several separators the last one that fits splits it.
     */
    private static final Pattern DEVICE_INFO_PATTERN = Pattern.compile("(\\[n\\])?(.*):.?:(.*)"); //$NON-NLS-1$
    public static final String DEVICE_INFO_DEVICE_PIN = "devicepin";
    public static final String DEVICE_INFO_AIR_RUNTIME_VERSION = "air_version";
    public static final String DEVICE_INFO_PRODUCTION_MODE = "production_device";
    public static final String DEVICE_INFO_OS_VERSION = "scmbundle";
    public static final String DEVICE_INFO_DEBUG_TOKEN_AUTHOR = "debug_token_author";
    public static final String DEVICE_INFO_DEBUG_TOKEN_INSTALLED = "debug_token_installed";
    public static final String DEVICE_INFO_DEBUG_TOKEN_VALID = "debug_token_valid";
    public static final String DEVICE_INFO_DEBUG_TOKEN_VALIDATION = "debug_token_validation_error";
    public static final String DEVICE_INFO_DEBUG_TOKEN_EXPIRATION = "debug_token_expiration";
    public static final String DEVICE_INFO_DEVELOPMENT_MODE_WAITING = "dev_mode_waiting";

    private Map<String, String> deviceInfo = new HashMap<String, String>();

    private Version osVersion;
    private Version airVersion;
    private DevicePIN devicePIN;
    private DebugTokenDeviceInfo debugToken;
    private DeviceHardwareType hardwareType;
    private DevelopmentModeWaiting developmentModeWaiting;

    /**
     * Constructed only within this package; each instance belongs to its enclosing DeviceInfo.
     */
    public class DebugTokenDeviceInfo {
        private boolean valid;
        private String author;
        private String validationMessage;
        private String expiration;

        DebugTokenDeviceInfo(boolean valid, String author, String validationMessage, String expiration) {
            this.valid = valid;
            this.author = author;
            this.validationMessage = validationMessage;
            this.expiration = expiration;
        }

        /**
         * @return is set to true if the token string provided read from the device is valid and false if not
         */
        public boolean isValid() {
            return valid;
        }

        /**
         * @return the debug token's author string
         */
        public String getAuthor() {
            return author;
        }

        /**
         * @returns the validation message stored in the debug token
         */
        public String getValidationMessage() {
            return validationMessage;
        }

        /**
         * @returns the expiration string stored in the debug token
         */
        public String getExpiration() {
            return expiration;
        }
    }

    /**
     * Only output lines are parsed, and only when the result carries no "result" values.
     * Otherwise, or when no line matches, a CoreException carrying the raw output is thrown.
     */
    DeviceInfo(SDKToolResult deployerResult) throws CoreException {
        // go through all the device information and store the key value pair away.
        if (deployerResult.getReturnValues("result").size() == 0) {//$NON-NLS-1$
            final String[] outputLines = deployerResult.getOutput().split("\r?\n|\r"); //$NON-NLS-1$
            for (String line : outputLines) {
                Matcher m = DEVICE_INFO_PATTERN.matcher(line);
                if (m.find()) {
                    // A repeated key keeps its last value.
                    deviceInfo.put(m.group(2).trim(), m.group(3).trim());
                }
            }
        }
        if (deviceInfo.isEmpty()) {
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_unableToListDeviceInfo + '\n' //$NON-NLS-1$
                    + deployerResult.getOutput()));
        }

        if (deviceInfo.containsKey(DEVICE_INFO_OS_VERSION)) {
            try {
                // A malformed version or PIN is logged, its getter returns null, and parsing goes
                // on.
                osVersion = Version.parseVersion(deviceInfo.get(DEVICE_INFO_OS_VERSION));
            } catch (IllegalArgumentException e) {
                BlackBerryTabletCorePlugin.error(e);
            }
        }

        if (deviceInfo.containsKey(DEVICE_INFO_AIR_RUNTIME_VERSION)) {
            try {
                airVersion = Version.parseVersion(deviceInfo.get(DEVICE_INFO_AIR_RUNTIME_VERSION));
            } catch (IllegalArgumentException e) {
                BlackBerryTabletCorePlugin.error(e);
            }
        }
        if (deviceInfo.containsKey(DEVICE_INFO_DEVICE_PIN)) {
            try {
                devicePIN = DevicePIN.fromHexString(deviceInfo.get(DEVICE_INFO_DEVICE_PIN));
            } catch (DevicePIN.DevicePINFormatException e) {
                BlackBerryTabletCorePlugin.error(e);
            }
        }
        // is there a debug token installed?
        if (deviceInfo.containsKey(DEVICE_INFO_DEBUG_TOKEN_INSTALLED) && Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_INSTALLED))) {
            // Reached only when debug_token_installed is "true". A missing debug_token_valid reads
            // as not valid, and other missing keys give null strings.
            boolean valid = Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_VALID));
            String author = deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_AUTHOR);
            String validationMessage = deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_VALIDATION);
            String expiration = deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_EXPIRATION);
            debugToken = new DebugTokenDeviceInfo(valid, author, validationMessage, expiration);
        }
        if (deviceInfo.containsKey(DEVICE_INFO_PRODUCTION_MODE)) {
            // Any value other than "true" (case ignored) means DEVELOPMENT; UNKNOWN only when the
            // key is absent. dev_mode_waiting below follows the same rule.
            hardwareType = Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_PRODUCTION_MODE)) ? DeviceHardwareType.PRODUCTION : DeviceHardwareType.DEVELOPMENT;
        } else {
            hardwareType = DeviceHardwareType.UNKNOWN;
        }
        if (deviceInfo.containsKey(DEVICE_INFO_DEVELOPMENT_MODE_WAITING)) {
            developmentModeWaiting = Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_DEVELOPMENT_MODE_WAITING)) ? DevelopmentModeWaiting.TRUE : DevelopmentModeWaiting.FALSE;
        } else {
            developmentModeWaiting = DevelopmentModeWaiting.UNKNOWN;
        }
    }

    /**
     * @return the version of the operating system reported by the device in the last result, null
     *         if is not found.
     */
    public Version getOsVersion() {
        return osVersion;
    }

    /**
     * @return the version of the AIR runtime reported by the device in the last result, null
     *         if is not found.
     */
    public Version getAirVersion() {
        return airVersion;
    }

    /**
     * @return the device pin part of the last result output from the list devices command.
     * @see DevicePIN
     */
    public DevicePIN getDevicePIN() {
        return devicePIN;
    }

    /**
     * @return the debug token information reported by the device in the last result, null
     *         when not found
     */
    public DebugTokenDeviceInfo getDebugTokenInfo() {
        return debugToken;
    }

    /**
     * @return the hardware type of the device.
     */
    public DeviceHardwareType getHardwareType() {
        return hardwareType;
    }

    /**
     * @return the devlopment mode waiting state of the device.
     */
    public DevelopmentModeWaiting getDevelopmentModeWaiting() {
        return developmentModeWaiting;
    }

    /**
     * @return map-like object representing the results of the last executed device info command.
     */
    public Map<String, String> getResults() {
        // A read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(deviceInfo);
    }

}
