/*
 * Returns data.deviceId from a JSON reply, or null unless errno reads as "0" and the field exists.
 */
package tv.panda.statistic.core.parse;

import org.json.JSONObject;

public class DeviceIdParser {
    public String parseDeviceId(String pdft) {
        String deviceId = null;
        try {
            JSONObject rootObj = new JSONObject(pdft);
            String errno = rootObj.optString("errno");
            // optString renders a numeric 0 as "0", so errno matches whether it is a number or a
            // string.
            if ("0".equals(errno)) {
                // getJSONObject throws when data is missing or not an object, and the catch turns
                // that into a null result.
                JSONObject data = rootObj.getJSONObject("data");
                if (data != null) {
                    deviceId = data.optString("deviceId", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

}
