/*
 * Decodes one Message from a byte stream in the layout Message.toBytes writes: a version and op
 * header, then, for most ops, a params section and a length-prefixed block section parsed into
 * Record objects. The op decides which sections are read, and for op 3 the block bytes go through
 * the supplied Decryptor before parsing. Every read uses readFully, so a stream that ends early
 * raises EOFException.
 */
package app.packet;

import app.crypto.session.Decryptor;
import app.util.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageReader {
	private DataInputStream input;

	public MessageReader(InputStream inputStream) {
		this.input = new DataInputStream(inputStream);
	}
	
	/**
	 * Rejects sizes below 0 or above 10 MiB (10485760 bytes) before an array of that size is
	 * allocated.
	 */
	private void checkSize(int size){
		if( (size > 10 * 1024 * 1024) || (size < 0) )	// 检查大小，避免OOM问题。
			throw new RuntimeException(new IOException("CheckDataBufferSize() data size Exception"));
	}
	
	/**
	 * 从输入流读取一条消息，操作码为3时先用解密器解密数据块。
	 */
	public Message readMessage(Decryptor decryptor) throws IOException {
		
		byte[] bytes = new byte[4];
		this.input.readFully(bytes);
		
		short version = ByteUtils.bytesToShort(bytes, 0); // byte转short（版本号）
		short op = ByteUtils.bytesToShort(bytes, 2);	  // byte转short（操作码）
		
		Message message;
		// Ops 0, 1 and 7 carry only the header; nothing more is read for them.
		if(op == 0x01 || op == 0x00 || op == 0x07)
		{
			message = new Message(version);
			message.putParam("op", String.valueOf(op));
		}
		else
		{
			bytes = new byte[2];
			this.input.readFully(bytes);
			// Read as a signed short, so only values 1 to 32767 lead to params being read.
			short length = ByteUtils.bytesToShort(bytes, 0);
			
			message = new Message(version);
			message.putParam("op", String.valueOf(op));
			if(length > 0)
			{
				bytes = new byte[length];
				this.input.readFully(bytes);
				// Each line is split at its first ':' only, so values may contain colons; lines
				// without ':' are dropped, and a line keyed "op" replaces the op set above.
				String params = new String(bytes, "UTF-8");
				String[] fields = params.split("\n");
				String[] field;
				for(int i = 0; i < fields.length; i++)
				{
					field = fields[i].split(":", 2);
					if(field.length == 2)
						message.putParam(field[0], field[1]);
				}
			}
			
			// Ops 4 and 6 end after the params; every other op reads a 4-byte block length.
			if(op != 0x04 && op != 0x06)
			{
				bytes = new byte[4];
				this.input.readFully(bytes);
				int packetLength = ByteUtils.bytesToInt(bytes, 0);
				
				if(packetLength > 0)
				{
					checkSize(packetLength);
					bytes = new byte[packetLength];
					this.input.readFully(bytes);
					if(op == 0x03)
					{
						// decryptor is dereferenced only for op 3, so other ops may pass null; the
						// decrypted length replaces the wire length for parsing.
						bytes = decryptor.decrypt(bytes);
						packetLength = bytes.length;
					}
					int pos = 0;
					// Each record is an 8-byte id, 4-byte flags, 4-byte data length, then the
					// data, as Record.toBytes writes it; a 20-byte body with one 4-byte record
					// ends at pos 16+4 = 20. A truncated body throws
					// ArrayIndexOutOfBoundsException.
					for(; pos < packetLength; )
					{
						long id = ByteUtils.bytesToLong(bytes, pos);
						pos += 8;
						
						int flags = ByteUtils.bytesToInt(bytes, pos);
						pos += 4;
						
						int dataLength = ByteUtils.bytesToInt(bytes, pos);
						pos += 4;
						checkSize(dataLength);
						byte[] data = new byte[dataLength];
						
	                    if (dataLength > 0 )
	                    {
		                    for( int i = 0; i < dataLength; i++ )
		                    {
		                    	data[i] = bytes[i+pos];
		                    }
	                    }
						pos += dataLength;
						Record record = new Record(id, flags, data);
						message.addBlock(record);
					}
				}
			}
		}
		return message;
	}
}
