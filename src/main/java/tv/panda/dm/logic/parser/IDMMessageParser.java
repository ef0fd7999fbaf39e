package tv.panda.dm.logic.parser;

import tv.panda.dm.logic.entity.DMMessage;

/**
 * Turns one raw message string into a DMMessage.
 */
public interface IDMMessageParser {
    /**
     * Parse a String which is a dm.
     * If the String can not be parsed,null will be returned.
     *
     * @param rawMessage raw dm string
     * @return the parsed DMMessage;otherwise null
     */
    DMMessage parse(String rawMessage);
}
