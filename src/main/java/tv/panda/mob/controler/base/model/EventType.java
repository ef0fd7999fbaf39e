/*
 * An event that supplies a JSON form and a command type.
 */
package tv.panda.mob.controler.base.model;

public interface EventType {
	public String toJson();
	public int cmdType();
}
