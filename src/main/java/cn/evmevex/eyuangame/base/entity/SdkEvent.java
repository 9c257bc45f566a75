/*
 * A mutable analytics event with empty-string and false defaults, which Linking.trackEvent hands
 * to each SdkComponent.
 */
package cn.evmevex.eyuangame.base.entity;

import java.io.Serializable;

/**
 * An analytics event. standard marks a Facebook standard event, logged under fbAliasName.
 */
public class SdkEvent implements Serializable {
    private String eventName = "";
    /**
     * Defaults to false, so an event is treated as non-standard unless it is set.
     */
    private boolean standard = false;
    private String fbAliasName = "";

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public boolean getStandard() {
        return standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public String getFbAliasName() {
        return fbAliasName;
    }

    public void setFbAliasName(String fbAliasName) {
        this.fbAliasName = fbAliasName;
    }
}
