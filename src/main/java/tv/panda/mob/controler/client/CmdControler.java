/*
 * Command controller that turns an EventType into signed JSON and can throttle how often commands
 * go out. cmd drops calls that arrive too soon after the last accepted one and passes the rest to
 * AbsControler.cmd. That method then calls createCmd here. Incoming datagrams are handled by the
 * base class first, then checked again as a response that may signal a failed verification.
 */
package tv.panda.mob.controler.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.EventType;
import tv.panda.mob.controler.base.model.Message;
import tv.panda.mob.controler.base.model.ResponseModel;
import tv.panda.mob.controler.base.utils.DeviceUtil;
import tv.panda.mob.controler.base.utils.Encryptor;
import tv.panda.mob.controler.base.utils.MatcherUtil;

/**
 * 把指令拼装为json操作
 */
class CmdControler extends AbsControler {

    private static final String TAG = "CmdControler";

    /**
     * The default of 0 turns throttling off.
     */
    private static final int CMDFREQUENCY = 0;//毫秒

    private long mCmdFrequency;

    private long mLastCmdTime;  //上一次发指令时间

    CmdControler(ControlerClient client, IClientConnector connector) {
        this(client, connector, CMDFREQUENCY);
    }

    CmdControler(ControlerClient client, IClientConnector connector, long frequency) {
        super(client, connector);
        mCmdFrequency = frequency;
    }

    @Override
    public void cmd(EventType data) {
        if (mCmdFrequency > 0) {
            long now = System.currentTimeMillis();
            // With a frequency of 100, last at 1000: a call at 1050 is dropped, and one at 1100
            // passes because 100 is not less than 100, so last becomes 1100.
            if (now - mLastCmdTime < mCmdFrequency) {
                return;
            } else {
                mLastCmdTime = now;
            }
        }
        super.cmd(data);
    }

    @Override
    protected String createCmd(EventType data) {
        String id = DeviceUtil.getDeviceID();
        String sign = "";
        // When the server requires verification, the signature is the MD5 hex of device ID,
        // command type, event JSON and verify code joined in that order. Otherwise it stays empty.
        if (mConnector.getConnectedModel().isNeedVertify()) {
            sign = Encryptor.MD5Encoding(id + data.cmdType() + data.toJson() +
                    mConnector.getConnectedModel().getVertifyCode());
        }
        CmdModel model = new CmdModel<>(System.currentTimeMillis(), id, data.cmdType(), data, sign);
        return new GsonBuilder().create().toJson(model);
    }

    @Override
    public void onPackage(Message message) {
        // The same datagram is parsed twice, once as a server reply by the base class and once as
        // a command response below.
        super.onPackage(message);
        String msgStr = new String(message.getData(), 0, message.getLength());
        ResponseModel response;
        try {
            response = new Gson().fromJson(msgStr, ResponseModel.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // Integer.MIN_VALUE in the succeed field is the only value treated as a verification
        // failure.
        if (response != null && response.getSucceed() ==
                Integer.MIN_VALUE) {
            mClient.onVerifyError(mConnector.getConnectedModel());
        }
    }

    private boolean checkModel(ConnectionModel model) {
        return model != null
                && MatcherUtil.getIPs(model.getIP()) != null
                && model.getPort() >= 1024 && model.getPort() <= 0xFFFF
                && (!model.isNeedVertify() || model.getVertifyCode() != null);
    }

}
