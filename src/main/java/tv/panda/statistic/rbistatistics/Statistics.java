/*
 * Routes all calls to a Reporter singleton. selectChannel picks one by type code and returns the
 * shared Statistics instance, whose report, send and submit calls go to that channel. The channel
 * is static, so a selection made anywhere affects every caller until the next selectChannel. flush
 * starts device-info collection and is called from StatisticsManager.init.
 */
package tv.panda.statistic.rbistatistics;

import android.content.Context;

import java.util.Map;

import tv.panda.statistic.rbistatistics.device.DeviceInfoCollector;
import tv.panda.statistic.rbistatistics.sender.ActionSender;
import tv.panda.statistic.rbistatistics.sender.BufferedSender;
import tv.panda.statistic.rbistatistics.sender.DefaultSender;
import tv.panda.statistic.rbistatistics.sender.ExtraSender;
import tv.panda.statistic.rbistatistics.sender.HeartbeatSender;
import tv.panda.statistic.rbistatistics.sender.PageSender;
import tv.panda.statistic.rbistatistics.sender.Reporter;
import tv.panda.statistic.rbistatistics.sender.TimedSender;

public class Statistics {
    /**
     * Null until selectChannel is given a code from 1 to 7, so calling report, send or submit
     * before that throws NullPointerException.
     */
    private static Reporter channel;

    public static String logTag = null;
    public static String sessionId = null;
    public static String appTag = null;

    public void report(Context context, String uid, int interval){
        channel.init(context, uid);
        // A zero or negative interval initializes the channel but skips start.
        if(interval > 0){
            channel.start(context, interval);
        }
    }

    private static Statistics instance = new Statistics();

    /**
     * Codes outside 1..7 keep the previous channel. Example: selectChannel(2).send(map) reports
     * through TimedSender, and a later selectChannel(9) still uses TimedSender.
     */
    public static Statistics selectChannel(int channelType){
        if(channelType == 1){channel = HeartbeatSender.getInstance();}
        else if(channelType == 2){channel = TimedSender.getInstance();}
        else if(channelType == 3){channel = BufferedSender.getInstance();}
        else if(channelType == 4){channel = DefaultSender.getInstance();}
        else if(channelType == 5){channel = PageSender.getInstance();}
        else if(channelType == 6){channel = ActionSender.getInstance();}
        else if(channelType == 7){channel = ExtraSender.getInstance();}

        return instance;
    }

    public void send(Map obj){
        channel.report(obj);
    }

    public void submit(Map obj){
        channel.addCommonParams(obj);
    }

    /**
     * Returns sessionId, not logTag or appTag.
     */
    public static String getTag(){
        return sessionId;
    }

    public static String MSG_ID_KEY = "msgid";
    public static String LOCATION_KEY = "location";
    public static void flush(){
        DeviceInfoCollector.getInstance().start();
    }
}
