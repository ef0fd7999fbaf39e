/*
 * Defines the integer codes for danmu messages as compile-time constants in two numberings:
 * BASIC_TYPE_ values 1 to 13 for broad categories and TYPE_ values for single message types.
 * Because they are static final ints, the compiler inlines them into callers, so changing a value
 * needs those callers recompiled. The two numberings overlap, and several TYPE_ names share one
 * value, so a number only means something once you know which numbering it comes from.
 */
package tv.panda.dm.logic.entity;

/***
 * 弹幕内部对应的类型
 * */
public class DMMessageType {

    //弹幕
    public static final int BASIC_TYPE_CHAT = 1;
    //赠送道具类的
    public static final int BASIC_TYPE_PROP = 2;
    //房间控制类的
    public static final int BASIC_TYPE_ROOM_CONTROL = 3;
    //全局一些事件提示
    public static final int BASIC_TYPE_GLOBAL_EVENT = 4;
    //房间 PGC 消息
    public static final int BASIC_TYPE_ROOM_PGC = 5;
    //PGC 竞猜消息
    public static final int BASIC_TYPE_JINGCAI = 6;
    //抽奖
    public static final int BASIC_TYPE_CHOUJIANG = 7;
    //盼达松活动消息
    public static final int BASIC_TYPE_PANDA_FESTIVAL = 8;
    //主播PK
    public static final int BASIC_TYPE_ANCHOR_PK = 9;
    //UFO 的消息处理
    public static final int BASIC_TYPE_UFO = 10;
    //其他消息
    public static final int BASIC_TYPE_OTHERS = 13;
    //PGC 跨房间消息
    public static final int BASIC_TYPE_COMMICWAR = 11;
    /**
     * BASIC_TYPE_OTHERS (13) is declared before BASIC_TYPE_COMMICWAR (11) and this one, so the
     * category numbers run 1 through 13 with no gaps but not in declaration order.
     */
    public static final int BASIC_TYPE_HQ = 12;


    /**
     * TYPE_ values overlap the BASIC_TYPE_ numbering: this one equals BASIC_TYPE_CHAT, and
     * TYPE_ROOM_BREAK_10 and TYPE_ROOM_BANNED_11 equal BASIC_TYPE_UFO and BASIC_TYPE_COMMICWAR.
     */
    public static final int TYPE_CHAT_MESSAGE_1 = 1;

    /**
     * Most TYPE_ names end with their value, but not all: TYPE_JINGCAI_CHANGED is 1006 and
     * TYPE_BAMBOO_COUPON_INFO is 1011, so read the value rather than the name.
     */
    public static final int TYPE_ROOM_REFORM_20 = 20;

    public static final int TYPE_ROOM_REFORM_CANCEL_21 = 21;

    /**
     * 房间警告
     */
    public static final int TYPE_ROOM_WARNING_22 = 22;

    /**
     * 房间警告取消
     */
    public static final int TYPE_ROOM_WARNING_CANCEL_23 = 23;

    /**
     * 房间断开
     */
    public static final int TYPE_ROOM_BREAK_10 = 10;

    /**
     * 房间封禁
     */
    public static final int TYPE_ROOM_BANNED_11 = 11;

    /**
     * 房间进入通知
     */
    public static final int TYPE_ROOM_IN_NOTICE_32 = 32;

    public static final int TYPE_CHATROOM_OUT_IN_41 = 41; // 聊天室加入离开提示
    /***
     * 系统通知
     */
    public static final int TYPE_ROOM_SYSTEM_NOTIFY_100 = 100;

    /***
     * 竞猜选项改变
     */
    public static final int TYPE_JINGCAI_CHANGED = 1006;

    /***
     * 开始竞猜
     */
    public static final int TYPE_JINGCAI_START = 1008;

    /***
     * 抽奖改变状态
     */
    public static final int TYPE_CHOUJING_STATE_CHANGE = 1009;

    /***
     * 抽奖用户送礼
     */
    public static final int TYPE_CHOUJING_USER_SENDGIFT = 1019;

    /**
     * 盼达松活动状态改变
     */
    public static final int TYPE_PANDA_FESTIVAL_STATE_CHANGE = 7005;

    /**
     * 盼达松活动抽奖
     */
    public static final int TYPE_PANDA_FESTIVAL_CHOUJIANG = 7006;

    //LPL 抽奖
    public static final int TYPE_LPL_LOTTERY_1000 = 1000;

    //---------------------------------------PGC CONG协议-----------------------------

    public static final int TYPE_PGC_CONG_1201 = 1201;

    /**
     * Each CONG code is its own constant, so code that handles the group must list every value:
     * 1201, 1203 to 1205 and 1211 to 1215.
     */
    public static final int TYPE_PGC_CONG_1203 = 1203;

    public static final int TYPE_PGC_CONG_1204 = 1204;

    public static final int TYPE_PGC_CONG_1205 = 1205;

    public static final int TYPE_PGC_CONG_1211 = 1211;

    public static final int TYPE_PGC_CONG_1212 = 1212;

    public static final int TYPE_PGC_CONG_1213 = 1213;

    public static final int TYPE_PGC_CONG_1214 = 1214;

    public static final int TYPE_PGC_CONG_1215 = 1215;

    //---------------------------------------PGC CONG协议-----------------------------

    //PGC 麻花
    public static final int TYPE_PGC_MAHUA_1279 = 1279;

    //PGC 次元星
    public static final int TYPE_PGC_CIYUANXING_1281 = 1281;

    /**
     * The CIYUANXING codes run consecutively from 1281 to 1285.
     */
    public static final int TYPE_PGC_CIYUANXING_1282 = 1282;

    public static final int TYPE_PGC_CIYUANXING_1283 = 1283;

    public static final int TYPE_PGC_CIYUANXING_1284 = 1284;

    public static final int TYPE_PGC_CIYUANXING_1285 = 1285;

    //PGC 直播间 307
    public static final int TYPE_PGC_ROOM307_1291 = 1291;

    /**
     * The ROOM307 names carry 307 from their group, not from their values 1291, 1293, 1294 and
     * 2004.
     */
    public static final int TYPE_PGC_ROOM307_1293 = 1293;

    public static final int TYPE_PGC_ROOM307_1294 = 1294;

    /**
     * 2004 is shared with TYPE_PGC_STRANGE_2004, TYPE_PGC_ENERGY_STATE_CHANGE_2004 and
     * TYPE_PGC_PANDAGO_2004. Java rejects duplicate case labels, so one switch can hold only one
     * case 2004 for all four names.
     */
    public static final int TYPE_PGC_ROOM307_2004 = 2004;

    //PGC 奇葩协议
    public static final int TYPE_PGC_STRANGE_1295 = 1295;

    public static final int TYPE_PGC_STRANGE_1299 = 1299;

    /**
     * Same value as TYPE_PGC_ROOM307_2004, so any test for this also matches the other 2004 names.
     */
    public static final int TYPE_PGC_STRANGE_2004 = 2004;

    //PGC德州扑克
    public static final int TYPE_PGC_TEXASPOKER_1250 = 1250;

    public static final int TYPE_PGC_TEXASPOKER_1251 = 1251;

    public static final int TYPE_PGC_TEXASPOKER_1252 = 1252;

    public static final int TYPE_PGC_TEXASPOKER_1253 = 1253;

    /**
     * 1359 belongs to the Texas poker group by name, though it sits far from 1250 to 1253.
     */
    public static final int TYPE_PGC_TEXASPOKER_1359 = 1359;

    //PGC 直播间旅游
    public static final int TYPE_PGC_ROOM_TRAVEL_1300 = 1300;

    //PGC 大胃王
    public static final int TYPE_PGC_EATKING_1231 = 1231;

    public static final int TYPE_PGC_EATKING_1232 = 1232;

    public static final int TYPE_PGC_EATKING_1233 = 1233;

    /**
     * The EATKING2 codes 1320, 1322 and 1329 form a run separate from the EATKING codes 1231 to
     * 1233.
     */
    public static final int TYPE_PGC_EATKING2_1320 = 1320;

    public static final int TYPE_PGC_EATKING2_1322 = 1322;

    public static final int TYPE_PGC_EATKING2_1329 = 1329;

    public static final int TYPE_PGC_GIVE_WIND_1103 = 1103;

    public static final int TYPE_PGC_GIVE_WIND_1107 = 1107;

    public static final int TYPE_PGC_ZHIZHANG_1261 = 1261;

    public static final int TYPE_PGC_ZHIZHANG_1263 = 1263;

    //PGC 福袋
    public static final int TYPE_PGC_FUDAI_2001 = 2001;

    //PGC 送礼
    public static final int TYPE_PGC_SENDGIFT_2003 = 2003;

    //PGC 能量状态改变
    public static final int TYPE_PGC_ENERGY_STATE_CHANGE_2004 = 2004;

    //PGC 机器人
    public static final int TYPE_PGC_ROBOT_1360 = 1360;

    public static final int TYPE_PGC_ROBOT_FLAG_1361 = 1361;

    //PGC 音乐世纪
    public static final int TYPE_PGC_MUSIC_CENTURY_1401 = 1401;

    public static final int TYPE_PGC_MUSIC_CENTURY_1402 = 1402;

    public static final int TYPE_PGC_MUSIC_CENTURY_1403 = 1403;

    /**
     * The four codes from 1510 to 1513 are declared in the order 1511, 1513, 1512, 1510.
     */
    public static final int TYPE_PGC_ANSWER_DATA_1511 = 1511;

    public static final int TYPE_PGC_KEEPALIVE_DATA_1513 = 1513;

    public static final int TYPE_PGC_CONFIRM_DATA_1512 = 1512;

    public static final int TYPE_PGC_QUIZ_DATA_1510 = 1510;

    public static final int TYPE_PGC_ANCHOR_TASTE_ENERGY_VALUE_CHANGE_1390 = 1390;

    //class3 的消息
    public static final int TYPE_HOST_LEVEL_EXP_NOTIFY_212 = 212;

    public static final int TYPE_REFRESH_AUDIENCE_207 = 207;//观众更新

    /**
     * 208 follows 207, while 206 (TYPE_BAMBOO_206) is declared much further down.
     */
    public static final int TYPE_REFRESH_HOST_BAMBOO_208 = 208;

    public static final int TYPE_ASSIGN_PERMISSION_209 = 209;//授权

    /**
     * 210 pairs by name with TYPE_ASSIGN_PERMISSION_209.
     */
    public static final int TYPE_CANCEL_PERMISSION_210 = 210;

    public static final int TYPE_BADGE_UPGRADE_213 = 213; //徽章升级

    public static final int TYPE_GIFT_306 = 306; // 礼物

    public static final int TYPE_FTQ_311 = 311;

    public static final int TYPE_HOST_RED_ENVELOPE_310 = 310; // 主播红包

    public static final int TYPE_FTQ_GIRL_312 = 312;

    public static final int TYPE_CUSTOM_318 = 318; //  自定义消息

    public static final int TYPE_XUEHUA_316 = 316; // 雪花

    public static final int TYPE_JIANGBING_317 = 317;

    /**
     * The FTQ codes are 311 and 312 above plus 331 to 333 here.
     */
    public static final int TYPE_FTQ_XINGYAN_331 = 331;
    public static final int TYPE_FTQ_XINGYAN_BALLOON_332 = 332;
    public static final int TYPE_FTQ_XINGXIU_333 = 333;

    public static final int TYPE_LIVE_OFF_AUTO_SWITCH_702 = 702;//下播自动切换

    public static final int TYPE_COMMON_PANDA_FESTIVAL_3305 = 3305; // 通用盼达松弹幕

    /**
     * 3303, 3304 (TYPE_PGC_BANANABALL_3304) and 3305 are consecutive values declared in separate
     * places.
     */
    public static final int TYPE_COMMON_GIFT_BANNER_3303 = 3303; // 通用礼物banner

    public static final int TYPE_2YEARS_3005 = 3005;

    public static final int TYPE_PLATFROMEVENT_ATTACK_3016 = 3016;

    public static final int TYPE_PLATFROMEVENT_ATTACK_3018 = 3018;

    public static final int TYPE_PLATFROMEVENT_ATTACK_3019 = 3019;

    public static final int TYPE_BAMBOO_206 = 206; //   竹子更新

    public static final int TYPE_BAMBOO_COUPON_INFO = 1011; // 竹子券信息

    public static final int TYPE_PGC_PROGRAM_INFO_1500 = 1500; // 直播间主题节目问答-节目信息更新

    public static final int TYPE_PGC_PROGRAM_INFO_1501 = 1501; // 直播间主题节目问答-正在进行的问题和选项

    public static final int TYPE_PGC_WINNER_INFO_1503 = 1503; // 直播间主题节目问答-当前轮次中奖用户信息

    public static final int TYPE_PGC_ROOM_JINGCAI_2008 = 2008;

    public static final int TYPE_PGC_ROOM_LOTTE_2005 = 2005;

    /**
     * 1371 is also TYPE_PGC_AVALON_VOTE_1371, so the type number alone cannot tell these two
     * apart.
     */
    public static final int TYPE_PGC_PANDAKILL_1371 = 1371;
    public static final int TYPE_PGC_PANDAKILL_1372 = 1372;

    //阿瓦隆投票
    public static final int TYPE_PGC_AVALON_VOTE_1371 = 1371;

    //发送礼物标识
    public static final int TYPE_PGC_GIFT_FLAG_2020 = 2020;

    public static final int TYPE_GIRL_FUDAI_640 = 640;

    public static final int TYPE_GIRL_LVL_GIFT_610 = 610;
    public static final int TYPE_GIRL_LVL_GIFT_611 = 611;

    //专属弹幕设置
    public static final int TYPE_PGC_SPECIAL_DM_601 = 601;

    /**
     * Two codes, 601 and 2002, carry the SPECIAL_DM name.
     */
    public static final int TYPE_PGC_SPECIAL_DM_2002 = 2002;

    //跨房间 BOXING 协议
    public static final int TYPE_PGC_BOXING_1330 = 1330;
    public static final int TYPE_PGC_BOXING_1339 = 1339;

    //跨房间 PANDAGO 协议
    public static final int TYPE_PGC_PANDAGO_1340 = 1340;
    public static final int TYPE_PGC_PANDAGO_1349 = 1349;
    /**
     * The fourth constant with value 2004.
     */
    public static final int TYPE_PGC_PANDAGO_2004 = 2004;

    public static final int TYPE_PGC_BANANABALL_3304 = 3304;

    public static final int TYPE_GIRL_XIANGYUN_666 = 666;

    //舰队数量
    public static final int TYPE_FLEET_NUM_8000 = 8000;

    // 主播PK
    public static final int TYPE_ANCHOR_PK_START_OR_END_7001 = 7001;

    public static final int TYPE_ANCHOR_PK_START_7002 = 7002;
    /**
     * Both 7002 and 7003 are named START, next to 7001 for start or end, so only the value tells
     * them apart.
     */
    public static final int TYPE_ANCHOR_PK_START_7003 = 7003;

    // 双旦活动提示
    public static final int TYPE_SHUANGDAN_3001 = 3001;

    // UFO
    public static final int TYPE_UFO_3501 = 3501;

    //投票
    public static final int TYPE_VOTE_START_3401 = 3401;
    /**
     * The vote codes 3401, 3402 (TYPE_VOTE_UPDATA_3402) and 3403 run start, update, stop in order.
     */
    public static final int TYPE_VOTE_UPDATA_3402 = 3402;
    public static final int TYPE_VOTE_STOP_3403 = 3403;

    //AD广告
    public static final int TYPE_AD_DFP_5001 = 5001;
}
