/*
 * Builds one outgoing protocol message from a version, string params and a list of Record blocks,
 * and packs it big-endian through ByteUtils. Callers must set an "op" param with putParam before
 * toBytes, and may add blocks with addBlock. toBytes writes a 4-byte header of version and op. For
 * ops other than 0 it then writes a 2-byte params length and the newline-joined key:value text,
 * and, only when blocks exist, a 4-byte total length followed by each record's bytes.
 * MessageReader fills instances the same way when decoding.
 */
package app.packet;

import app.util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
	/**
	 * Written as the first two header bytes; the no-arg constructor sets it to 3.
	 */
	private short version;
	/**
	 * Text params packed as key:value lines; the "op" entry is taken out during toBytes and put
	 * back afterwards.
	 */
	private Map<String, String> params;
	private List<Record> blocks;
	
	public Message(){
		version = 0x03;
		params = new HashMap<String, String>();
		blocks = new ArrayList<Record>();
	}
	
	public Message(short version){
		this.version = version;
		params = new HashMap<String, String>();
		blocks = new ArrayList<Record>();
	}
	
	/**
     * 直接打包参数
     */
    private byte[] serializeParams()
    {
    	// Joins entries as key:value separated by '\n' in HashMap iteration order, so the order is
    	// not fixed; {a=1, b=2} may give "a:1\nb:2". An empty map gives an empty array.
    	String szParams = "";
    	for(String key : this.params.keySet()){
    		if (szParams != "")
    			szParams = szParams + '\n';
    		szParams = szParams + key + ':' + this.params.get(key);
    	}
    	return szParams == "" ? new byte[]{} : szParams.getBytes();
    }
    
    
    /**
     * First sums every record's toBytes length to size the array, then copies each record's bytes
     * in list order, rebuilding toBytes on each access. An empty list gives an empty array, which
     * makes toBytes drop the block section.
     */
    private byte[] serializeBlocks(){
    	int size = 0;
    	for(int i=0; i<blocks.size(); i++){
    		size += blocks.get(i).toBytes().length;
    	}
    	byte[] bytes = new byte[size];
    	int pos = 0;
    	for(int i=0; i<blocks.size(); i++){
    		for(int j=0; j<blocks.get(i).toBytes().length; j++){
    			bytes[pos] = blocks.get(i).toBytes()[j];
    			pos = pos+1;
    		}
    	}
    	return bytes;
    }
    
    
    /**
	 * @return the value of the given param
	 */
	public String getParam(String key) {
		return params.get(key);
	}

	/**
	 * @return the blocks
	 */
	public List<Record> getBlocks() {
		// Returns the live list, so caller changes affect later packing.
		return blocks;
	}

	/**
	 * @param block the block to add
	 */
	protected void addBlock(Record block) {
		this.blocks.add(block);
	}
	
	/**
	 * @param key the param name
	 * @param value the param value
	 */
	public void putParam(String key, String value) {
		this.params.put(key, value);
	}

	/**
     * 直接打包
     */
	public byte[] toBytes(){
		
		// A missing or non-numeric "op" makes Short.valueOf throw NumberFormatException before
		// anything changes. op is removed so it is not packed into the params text; if a later
		// step throws, it stays removed.
		short op = Short.valueOf(getParam("op"));
		params.remove("op");
		
		byte[] message;
		byte[] bytes;
		int pos;
		
		// Op 0 is header only: 2 bytes version, then 2 bytes op.
		if(op == 0x00){
			message = new byte[4];
			bytes = ByteUtils.shortToBytes(version);
			pos = 0;
			for(int i=0; i<2; i++, pos++){
				message[pos] = bytes[i];
			}
			bytes = ByteUtils.shortToBytes(op);
			for(int i=0; i<2; i++, pos++){
				message[pos] = bytes[i];
			}
		}
		else{
			byte[] paramsBytes = serializeParams();
			byte[] blocksBytes = serializeBlocks();
			
			// Six header bytes (version, op, params length) plus the params, plus 4 length bytes
			// only when blocks exist; e.g. params "a:b" and one record with 2 data bytes give
			// 6+3+4+18 = 31.
			int size = 6 + paramsBytes.length;
			if(blocksBytes.length == 0){
				size += blocksBytes.length;
			}
			else{
				size += 4 + blocksBytes.length;
			}
			
			message = new byte[size];
			bytes = ByteUtils.shortToBytes(version);
			pos = 0;
			for(int i=0; i<2; i++, pos++){
				message[pos] = bytes[i];
			}
			bytes = ByteUtils.shortToBytes(op);
			for(int i=0; i<2; i++, pos++){
				message[pos] = bytes[i];
			}
			// The params length field is a signed 16-bit value narrowed from paramsBytes.length.
			bytes = ByteUtils.shortToBytes((short)paramsBytes.length);
			for(int i=0; i<2; i++, pos++){
				message[pos] = bytes[i];
			}
		
			for(int i=0; i<paramsBytes.length; i++, pos++){
				message[pos] = paramsBytes[i];
			}

			if(blocksBytes.length != 0){
				bytes = ByteUtils.intToBytes(blocksBytes.length);
				for(int i=0; i<4; i++, pos++){
					message[pos] = bytes[i];
				}
				for(int i=0; i<blocksBytes.length; i++, pos++){
					message[pos] = blocksBytes[i];
				}
			}
		}
		// Restores op so the same message can be packed again.
		params.put("op", String.valueOf(op));
		return message;
	}
}
