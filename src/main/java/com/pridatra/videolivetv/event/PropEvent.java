/*
 * Event wrapping a single PropInfo.PropData reference so it travels as one object.
 */
package com.pridatra.videolivetv.event;

import com.pridatra.videolivetv.models.info.PropInfo;

public class PropEvent {
    public PropInfo.PropData propData;

    public PropEvent(PropInfo.PropData prop) {
        this.propData = prop;
    }
}
