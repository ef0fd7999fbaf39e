package tv.panda.dm.data.http.key;

public class HttpKey {
    public String host = "";
    public String token = "";
    public int port = 0;
    public String scheme = "";
    public String label = "";
    public String note = "";

    public HttpKey(String host, String token, String scheme, int port) {
        if(host == null){
            this.host = "";
        }else{
            this.host = host;
        }
        this.token = token;
        this.scheme = scheme;
        this.port = port;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object){
            return true;
        }
        if (object == null || getClass() != object.getClass()){
            return false;
        }
        final HttpKey other = (HttpKey) object;
        return this.token.equals(other.token) && this.scheme.equals(other.scheme)
                && this.port == other.port && this.host.equals(other.host);
    }

    @Override
    public int hashCode() {
        final int hash_seed = 7;
        return this.token.hashCode() + this.scheme.hashCode() + this.port * hash_seed;
    }
}
