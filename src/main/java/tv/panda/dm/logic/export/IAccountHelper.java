package tv.panda.dm.logic.export;

/**
 * Gives the client the login state and the current user's id.
 */
public interface IAccountHelper {
    /** 用户是否已登陆. */
    boolean isLogin();

    /**
     * 获取当前登陆用户的id.
     *
     * @return 用户id
     */
    String getRid();
}
