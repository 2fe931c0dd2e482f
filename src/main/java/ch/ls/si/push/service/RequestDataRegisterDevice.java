/*
 * Holds the JSON body for device registration, which Gson serializes from the fields under the
 * keys device_location, device_name and device_type. Instances are filled only through the
 * Builder, which reads the values when build is called.
 */
package ch.ls.si.push.service;

import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.parse.ParseInstallation;

@SuppressWarnings("unused")
public class RequestDataRegisterDevice {

    /**
     * The token is sent under the JSON key "device_location", not under its field name.
     */
    @SerializedName("device_location")
    private String deviceToken;
    private String device_name;
    /**
     * Serialized as a fixed value of 4 on every request.
     */
    private final int device_type = 4;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceName() {
        return device_name;
    }

    public int getDevice_type() {
        return device_type;
    }

    RequestDataRegisterDevice() {

    }

    public static class Builder {

        @NonNull
        private final RequestDataRegisterDevice _data;

        public Builder() {
            _data = new RequestDataRegisterDevice();
        }

        public RequestDataRegisterDevice build() {
            // Token and model are read here rather than in the Builder constructor. Calling build
            // again refills and returns the same instance.
            _data.deviceToken = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
            _data.device_name = Build.MODEL;
            return _data;
        }
    }
}
