/*
 * Holds one data block with an id and flags, and packs it as 8-byte id, 4-byte flags, 4-byte
 * length and the data, the layout MessageReader parses.
 */
package app.packet;

import app.util.ByteUtils;

public class Record {
	private long id;
	private long flags;
	private byte[] data;
	
	public Record(long id, long flags, byte[] data){
		this.id = id;
		this.flags = flags;
		this.data = data;
	}
	
	public String getText(){
		// Decodes data with the platform default charset.
		return new String(this.data);
	}
	
	public byte[] toBytes(){
		byte[] id = ByteUtils.longToBytes(this.id);
		// Only the low 32 bits of flags are written.
		byte[] flags = ByteUtils.intToBytes((int) this.flags);
		byte[] length = ByteUtils.intToBytes(this.data.length);
		
		// 16 fixed bytes plus data; longToBytes returns 8 bytes, so the id copy starts at offset
		// 0.
		byte[] message = new byte[16 + this.data.length];
		for(int i=0; i<id.length; i++){
			message[8-id.length+i] = id[i];
		}
		int pos = 8;
		for(int i=0; i<4; i++,pos++){
			message[pos] = flags[i];
		}
		for(int i=0; i<4; i++,pos++){
			message[pos] = length[i];
		}
		for(int i=0; i<this.data.length; i++, pos++){
			message[pos] = this.data[i];
		}
		return message;
	}
}
