/*
 * Empty event class with no fields and no declared constructor.
 */
package com.pridatra.videolivetv.event;

public class ReloadEvent {
}
