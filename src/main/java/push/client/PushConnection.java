/*
 * Owns the socket to one push server at a time: connect opens it, wraps its streams in a message
 * reader and writer, and writes a bind request whose fields depend on the protocol version.
 * readResponse then reads one message with a per-call read timeout, sendKeepAlive writes an op 0
 * frame, and close drops the socket. The bind credentials are fixed at construction and reused for
 * every connect.
 */
package push.client;

import android.text.TextUtils;
import android.util.Base64;

import app.crypto.session.Decryptor;
import app.packet.Message;
import app.packet.MessageReader;
import app.packet.MessageWriter;
import app.util.DesCipher;
import app.util.Md5Util;
import app.util.RsaUtil;
import push.client.compress.CompressConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

public class PushConnection {

	private Socket socket;

	private MessageReader reader;

	private MessageWriter writer;

	private short protocolVersion;

	/**
	 * Sent to the server as t in the bind request; read waits are chosen per call by readResponse.
	 */
	private int timeoutSeconds;

	/**
	 * The client key; sent as u, or inside the encrypted payload for versions 2 and 4.
	 */
	private String user;
	private String timestamp;
	private String sign;
    private String authType;
    private String platform;
    private String version;
    private String pdft;
    private String network;

	public PushConnection(short protocolVersion, int timeoutSeconds, String user, String timestamp, String sign, String authType, String platform, String version, String pdft, String network) {
        this.protocolVersion = protocolVersion;
        this.timeoutSeconds = timeoutSeconds;
        this.user = user;
        this.timestamp = timestamp;
        this.sign = sign;
        this.authType = authType;
        this.platform = platform;
        this.version = version;
        this.pdft = pdft;
        this.network = network;
	}

	/**
	 * Sets the read timeout before each read, so a silent link raises SocketTimeoutException after
	 * timeout seconds. Needs a successful connect first.
	 */
	protected Message readResponse(int timeout, Decryptor decryptor) throws IOException {
		this.socket.setSoTimeout(timeout * 1000);
		return reader.readMessage(decryptor);
	}

	/**
	 * Ignores close errors and nulls the socket, so repeated calls do nothing.
	 */
	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// ignore;
			}
			socket = null;
		}
	}

	/**
	 * Returns true only when the socket is open and the bind request was written; any exception,
	 * such as an unresolvable host, a bad port or the 10 s connect timeout, is printed and yields
	 * false.
	 */
	protected boolean connect(String host) {
		boolean result = false;
		try {
			// "h:443" gives host h and port 443; a string without exactly one colon is used whole
			// as the host name, with port 80.
			String[] items = host.split(":");
			String hostName = null;
			String port = "80";
			if (items.length == 2) {
				hostName = items[0];
				port = items[1];
			} else {
				hostName = host;

			}
			this.socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(hostName, Integer.parseInt(port));
            socket.connect(socketAddress, 10 * 1000);

			InputStream inputStream = socket.getInputStream();
			this.reader = new MessageReader(inputStream);
			OutputStream outputStream = socket.getOutputStream();
			this.writer = new MessageWriter(outputStream);

			Message msg = new Message(protocolVersion);
			String timeoutParam = Integer.toString(timeoutSeconds);
			String currentTime = Long.toString(System.currentTimeMillis());

			// Versions not listed here send a request with no parameters.
			switch (protocolVersion) {
			case 2:
			case 4:
				// Versions 2 and 4 make a random nonce and an 8-character key; the key is
				// RSA-encrypted into r, and the user plus an MD5 of nonce, timeout and time is
				// DES-encrypted with that key into s. Base64 output has its newlines removed.
				String nonce = UUID.randomUUID().toString();
				String secret_key = UUID.randomUUID().toString().subSequence(0, 8).toString();
				byte[] key = RsaUtil.encrypt(secret_key.getBytes());
				String encodkey = new String(Base64.encode(key, Base64.DEFAULT)).replace("\n", "");
				String encodNonce = Md5Util.md5("n" + nonce + "t" + timeoutParam + "ts" + currentTime);
				String pushData = "user=" + user + "&sign=" + encodNonce;
				String encodedData = new String(Base64.encode(DesCipher.encrypt(pushData.getBytes(), secret_key.getBytes()),
						Base64.DEFAULT)).replace("\n", "");
				msg.putParam("t", timeoutParam);
				msg.putParam("n", nonce);
				msg.putParam("ts", currentTime);
				msg.putParam("s", encodedData);
				msg.putParam("r", encodkey);
				break;
			case 3:
				msg.putParam("t", timeoutParam);
				msg.putParam("u", user);
				msg.putParam("ts", currentTime);
				break;
			case 5:
				msg.putParam("u", user);
				msg.putParam("ts", currentTime);
				msg.putParam("t", timeoutParam);
				msg.putParam("op", String.valueOf(0x02));
				break;
            case 6:
                msg.putParam("u", user);
                // Version 6 sends the caller's timestamp and sign rather than the current time.
                msg.putParam("ts", timestamp);
                msg.putParam("t", timeoutParam);
                msg.putParam("sign", sign);
                msg.putParam("authtype", authType);
                msg.putParam("plat", platform);
                msg.putParam("version", version);
                // pdft is omitted when null or empty.
                if (!TextUtils.isEmpty(pdft)) {
                    msg.putParam("pdft", pdft);
                }
                msg.putParam("network", network);
                msg.putParam("op", String.valueOf(0x02));

                // Offers every configured compression type as a comma-separated name list, e.g.
                // two types give "name1,name2"; nothing is sent when there are none. The server's
                // choice comes back as c in the bind reply.
                List<CompressConfig.CompressType> types = CompressConfig.getInstance().getTypes();
                if (types.size() > 0) {
                    StringBuilder compressbuilder = new StringBuilder();
                    for (int i = 0; i < types.size(); i++) {
                        if (i == types.size() - 1) {
                            compressbuilder.append(types.get(i).getName());
                        } else {
                            compressbuilder.append(types.get(i).getName()).append(",");
                        }
                    }
                    msg.putParam("compress", compressbuilder.toString());
                }
                break;
			}
			writer.writeMessage(msg);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Synchronized so concurrent keep-alives are written one at a time; the frame carries only op
	 * 0.
	 */
	protected void sendKeepAlive() throws IOException {
		synchronized(this) {
			Message msg = new Message(protocolVersion);
			msg.putParam("op", String.valueOf(0));
			writer.writeMessage(msg);
		}
	}
}
