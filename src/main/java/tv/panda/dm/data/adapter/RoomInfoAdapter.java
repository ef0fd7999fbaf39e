/*
 * Gson adapter that reads a ChatRoomInfo by delegating to its streaming readFrom; read and write
 * forward to readRoom and writeRoom.
 */
package tv.panda.dm.data.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.panda.dm.data.chat.ChatRoomInfo;

public class RoomInfoAdapter extends TypeAdapter<ChatRoomInfo> {

    /**
     * An IOException, IllegalStateException or NumberFormatException ends reading, and the room
     * comes back with the fields set so far and defaults for the rest; for example, an address
     * like "h:x" in chat_addr_list stops parsing at that point.
     */
    public ChatRoomInfo readRoom(JsonReader reader) {
        ChatRoomInfo room = new ChatRoomInfo();
        try {
            room.readFrom(reader);
        } catch (IOException | IllegalStateException | NumberFormatException e){
        }
        return room;
    }

    public void writeRoom(JsonWriter writer , ChatRoomInfo room) {
    }

    @Override
    public ChatRoomInfo read(JsonReader in) {
        return readRoom(in);
    }

    @Override
    public void write(JsonWriter out, ChatRoomInfo value) {
        writeRoom(out, value);
    }
}
