// Stand-in for Umeng update's UpdateResponse (not served by any registry): the fields UpdateManager reads.
package com.umeng.update;

public class UpdateResponse {

    public String version;
    public String target_size;
    public String updateLog;
}
