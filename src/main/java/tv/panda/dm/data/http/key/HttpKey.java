/*
 * Key built from app, room id, rid and retry count, with value-based equals and hashCode.
 */
package tv.panda.dm.data.http.key;

public class HttpKey {
    public String app = "";
    public String roomId = "";
    public int retry = 0;
    public String rid = "";
    public String sign = "";
    public String ts = "";

    /**
     * A null app becomes "" so that equals can call app.equals; roomId and rid are stored as
     * given.
     */
    public HttpKey(String app, String roomId, String rid, int retry) {
        if(app == null){
            this.app = "";
        }else{
            this.app = app;
        }
        this.roomId = roomId;
        this.rid = rid;
        this.retry = retry;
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
        return this.roomId.equals(other.roomId) && this.rid.equals(other.rid)
                && this.retry == other.retry && this.app.equals(other.app);
    }

    /**
     * Sums the roomId and rid hashes plus retry times 7 (retry 2 adds 14). app is left out, so
     * keys that differ only in app share a hash but stay unequal.
     */
    @Override
    public int hashCode() {
        final int hash_seed = 7;
        return this.roomId.hashCode() + this.rid.hashCode() + this.retry * hash_seed;
    }
}
