/*
 * Writes a Message to the stream as the single byte array from Message.toBytes, without flushing.
 */
package app.packet;

import java.io.IOException;
import java.io.OutputStream;

public class MessageWriter {
	private OutputStream output;
	
	public MessageWriter(OutputStream outputStream){
		this.output = outputStream;
	}

	public void writeMessage(Message message) throws IOException{
		this.output.write(message.toBytes());
	}
}
