/*
 * Lists the compression types the client can handle and maps the type the server chose to the
 * decoder for data blocks. Only one type exists, and it passes data through unchanged. fromName
 * matches a name case-insensitively and returns null when nothing matches. select turns a null
 * type into a protocol error.
 */
package push.client.compress;

import app.crypto.session.Decryptor;

import java.util.Arrays;
import java.util.List;

/**
 * 数据块压缩方式：绑定时告诉服务端客户端支持的方式，按服务端选择的方式取解码器
 */
public class CompressConfig {

    private static final CompressConfig instance = new CompressConfig();

    public static CompressConfig getInstance() {
        return instance;
    }

    public Decryptor select(CompressType type) throws PushProtocolException {
        if (type == null) {
            // A null type is rejected with a checked exception, so callers get either a decoder or
            // an error, never null.
            throw new PushProtocolException("unsupported compress type");
        }
        return type.decryptor;
    }

    public List<CompressType> getTypes() {
        // Gives every enum constant in declaration order, currently the single pass-through type.
        return Arrays.asList(CompressType.values());
    }

    public enum CompressType {
        NOCOMPRESS("nocompress", data -> data);

        private final String name;
        private final Decryptor decryptor;

        CompressType(String name, Decryptor decryptor) {
            this.name = name;
            this.decryptor = decryptor;
        }

        public static CompressType fromName(String name) {
            for (CompressType type : values()) {
                // equalsIgnoreCase on a null name is false, so null also ends in a null result.
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }
    }
}
