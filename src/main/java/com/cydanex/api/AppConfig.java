/*
 * Central constants for the client's server API: two base URLs, relative endpoint paths for the
 * account, friends, group, activity and comment features, integer error codes the server returns,
 * and one shared FinalHttp client created lazily. Paths carry no leading slash and BASE_URL ends
 * with one, so a request URL is the base followed by a path, for example BASE_URL + LOGIN gives
 * the base then account/login/index with exactly one slash between. The error codes are also
 * gathered into a private array. Every member is static; there is no per-instance state.
 */
package com.cydanex.api;

import net.tsz.afinal.FinalHttp;

public class AppConfig {

	/**
	 * Built from the error constants declared further down. Referring to them through the class
	 * name allows the forward reference, and because they are compile-time constants the array
	 * holds their real values (1001, 1002 ... 1402) rather than zeros. Entries follow declaration
	 * order, so 1301 comes before 1201.
	 */
	private static int[] error_code = new int[]{
		AppConfig.ERROR_PHONE_NUMBER_NULL,
		AppConfig.ERROR_PHONE_NUMBER_REGISTED,
		AppConfig.ERROR_PHONE_NUMBER_WITHOUT_NUMBER,
		AppConfig.ERROR_PASSWORD_NUM,
		AppConfig.ERROR_PASSWORD_NONE,
		AppConfig.ERROR_VERI_CODE_OUT,
		AppConfig.ERROR_VERI_CODE_WRONG,
		AppConfig.ERROR_VERI_CODE_NULL,
		AppConfig.ERROR_PHONE_OR_PASSWORD,
		AppConfig.ERROR_NO_ACCOUNT
		
	};
	
	/**
	 * 此项目的baseUrl
	 */
	public static final String BASE_URL = "https://api.service.example/";	
	/**
	 * Base for picture URLs, separate from BASE_URL and using http instead of https; the host and
	 * trailing slash match, so appending a path works the same way.
	 */
	public static final String PICTRUE_BASE_URL = "http://api.service.example/";	

	
	/**
	 * Cached client, null until the first getFinalHttp call creates it.
	 */
	private static FinalHttp finalHttp = null;
	/** 自己的应用使用的FinalHttp */
	public static FinalHttp getFinalHttp() {
		// Lazy creation: the first call builds the client and later calls return that same object,
		// so any configuration applied to it is shared by every caller.
		if (finalHttp != null) {
			return finalHttp;
		} else {
			finalHttp = new FinalHttp();
			return finalHttp;
		}
	}
	/**
     * 手机号为空
     */
    public static final int ERROR_PHONE_NUMBER_NULL = 1001;
	 /**
     * 手机号已被注册
     */
    public static final int ERROR_PHONE_NUMBER_REGISTED = 1002;
    /**
     * 手机号格式错误
     */
    public static final int ERROR_PHONE_NUMBER_WITHOUT_NUMBER = 1003;
    /**
     * 密码位数错误
     */
    public static final int ERROR_PASSWORD_NUM = 1004;
    /**
     * 密码输入错误
     */
    public static final int ERROR_PASSWORD_NONE = 1005;
    /**
     * 验证码超时
     */
    public static final int ERROR_VERI_CODE_OUT = 1301;
    /**
     * 验证码输入错误
     */
    public static final int ERROR_VERI_CODE_WRONG = 1201;
    /**
     * 验证码为空
     */
    public static final int ERROR_VERI_CODE_NULL = 1202;
    /**
     * 手机或密码错误
     */
    public static final int ERROR_PHONE_OR_PASSWORD = 1401;
    /**
     * 账号未激活
     */
    public static final int ERROR_NO_ACCOUNT = 1402;
    /*
     * 创建活动
     */
    public static final String CREATE_ACTIVITY = "activity/createactivity";
    
    /**
     * 注册
     */
    public static final String REGIST = "account/register/reg";

    
    /**
     * 注册获取验证码
     */
    public static final String GET_VERICODE = "account/register/getCode";;
    /**
     * 注册发送验证码
     */
    public static final String CHECK_VERICODE = "account/register/checkCode";
    /**
     * 登录
     */
    public static final String LOGIN = "account/login/index";
    /**
     * 重置密码获取校验码
     */
    public static final String GET_PASSWORD_CODE = "account/Password/getPasswordCode";
    /**
     * 重置密码检测校验码
     */
    public static final String CHECK_PASSWORD_CODE = "account/Password/checkPasswordCode";
    /**
     * 重置密码
     */
    public static final String GET_PWD = "account/Password/getPwd";
    /**
     * 获取修改密码获取校验码
     */
    public static final String GET_UPDATE_PWD_CODE = "account/Password/getUpdatePwdCode";
    /**
     * 修改密码检测校验码
     */
    public static final String CHECK_UPDATE_PWD_CODE = "account/Password/checkUpdatePwdCode";
    /**
     * 检测旧密码
     */
    public static final String CHECK_OLD_PWD = "account/Password/checkOldPwd";
    /**
     * 修改旧密码
     */
    public static final String UPDATE_PWD_PHONE = "account/Password/updateOldPwd";
    /**
     * 修改密码 输入新密码
     */
    public static final String UPDATE_PWD = "account/Password/updatePwd";
    /**
     * 修改用户信息
     */
    public static final String UPDATE_USER_INFO = "account/User/updateUserInfo";
    /**
     * 获取用户信息
     */
    public static final String GET_USER_MESSAGE = "account/User/getUserInfo";
    /**
     * 上传用户头像
     */
    public static final String UPDATA_USER_PHOTO = "account/User/upLoadPhoto";
    /**
     * 检测昵称
     */
    public static final String CHECK_NICKNAME = "account/User/checkUsername";
    /**
     * 获取推荐圈子列表
     */
    public static final String RECOMMEND_GROUP = "group/recommendgroup";
    
    
    /**
     * Same path string as COLLECTIONSERCHER below; the two constants are independent, so editing
     * one leaves the other pointing at the old endpoint.
     */
    public static final String COLLECTION_ACTIVITY_LIST = "activity/collectionactivitylist";
    /**用户注册第三步
     * 上传头像
     */
    public static final String ACCOUNT_USER_UPDATAUSERINFOALL = "account/User/updateUserInfoAll";
    /**
     * 上传用户个人信息
     */
    public static final String ACCOUNT_USER_UPDATAUADD = "account/user/updateadd";
    /**
     * 查找通讯录好友
     */
    public static final String FIND_FROMADDRESS = "account/Friends/findFromAddress";
    /**
     * 获取好友列表
     */
    public static final String FRIEND_LIST = "account/Friends/friendList";
    /**
     * 新的朋友
     */
    public static final String APPLY_LIST = "account/Friends/applyList";
    /*
     * 星标好友列表
     */
    public static final String STAR_FRIEND_LIST = "account/Friends/starFriendList";

    /**
     * 获取好友信息
     */
    public static final String GET_FRIEND_INFO = "account/Friends/getFriendInfo";
    /**
     * 创建圈子发起活动列表
     */
    public final static String CREATE_ACTIVITY_LIST = "activity/createactivitylist";
    
    /**
     * 查找好友
     */
    public static final String SEARCHFRIEND = "account/Friends/searchFriend";
    
    /**
     * "申请好友",
     */
    public static final String APPLYFRIEND = "account/Friends/applyFriend";
    /**
     * 申请好友不需要验证
     */
    public static final String NO_VERIFY_APPLYFRIEND = "account/Friends/addFriend";
    /**
     * 加入黑名单
     */
    public static final String BLACK_LIST = "account/Friends/blackList";
    /**
     * 申请好友详情
     */
    public static final String APPLY_DETAIL = "account/Friends/applyDetail";
    /**
     * 同意申请好友
     */
    public static final String AGREE_FRIEND = "account/Friends/agreeFriend";
    /**
     * 删除用户
     */
    public static final String DELETE_FRIENDS = "account/Friends/deleteFriend";
    /**
     * 更改好友备注
     */
    public static final String UPDATE_RMARK = "account/Friends/updateRmark";
    /**
     *申请加入圈子列表
     */
    public static final String APPLY_GROUP = "group/applylist";
    /**
     *创建圈子
     */
    public static final String CREATE_GROUP = "group/creategroup";
    /*
     * 把申请列表中的所有申请加人自己的好友列表中
     */
    public static final String EMPTY_APPLY_LIST = "account/Friends/emptyApplyList";
   public final static String LOGIN_OUT = "account/login/out";
    /**
     * 根据区域获取官方圈子
     */
    public static final String OFFICAL_GROUP = "group/areagroup";
    /**
     * 根据群名搜索圈子
     */
    public static final String SEARCH_GROUP = "group/searchgroup";
    /**
     * 活动报名
     */
    public static final String ADDSIGNUP = "activity/addsignactivity";
    /**
     * 群成员列表
     */

    public static final String GROUP_MEMBER_LIST = "group/memberlist";
    /**
     * 删除群申请列表
     */

    public static final String DELETE_ALL_LIST = "group/deleteapplylist";
    /**
     * 个人群列表
     */
	public static final String PERSON_GROUP_LIST = "group/mygrouplist";
	
	
	 /**
     * 群详情
     */
	public static final String GROUP_DETAILS = "group/groupinfo";
	
	/**
	 * 意见反馈
	 */
	public static final String FEED_BACK = "feedback/addproblem";
	
	/** 个人中心个人群组设置 */
	public static final String PERSON_GROUP_SETTINGS = "group/setting";
	
	/** 个人中心群组设置－备注名设置 */
	public static final String SETTINGS_GROUP_REMARK = "group/grmark";
	
	/** 个人中心群信息无数ID备注信息设置 */
	public static final String SETTINGS_NICK_NAME = "group/gnickname";
	
	/** 个人中心群设置活动群名设置 */
	public static final String SETTING_GROUP_NAME = "group/setgroupname";
	
	/**
     * 好友设置
     */
   public static final String FRIENDS_SETTINGS = "account/friends/setFriend";
	
    /**
     * 申请加入群详情
     */
   public static final String APPLY_DETAILS = "group/applyinfo";
   /**
    * Public and not final, unlike the endpoint constants, so its value (-1) can be reassigned at
    * run time and is read on each access instead of being inlined into callers.
    */
   public static int INVALID_INT = -1;
   /***
    * 群设置中的允许陌生人
    */
   public static final String GROUP_SET_ALLOWMAN = "group/setallowman";
   /*
    * 检测用户是否允许陌生人消息
    * */
   public static final String CHECK_STRANGER_MSG = "account/friends/checkstrangermsg";
   /**
    * Also mutable rather than final; it starts at 0.
    */
   public static int INVALID_NULL = 0;
   
   /**群详情中通过环信id获取群详情*/
   public static final String GROUP_INFO_BY_HX = "group/groupinfobyhx";
   
   /**获取活动列表*/
   public static final String ACTIVITY_LIST = "activity/activitylist";
   
   /**活动搜索 */
   public static final String ACTIVITY_SEARCH = "activity/activitysearch";
   
   /**获取活动详情*/
   public static final String ACTIVITY_INFO = "activity/activityinfo";
   
	/**踢出群成员 */
	public static final String DELETE_FRIENDS_OUT_GROUP = "group/kickoutgroup"; 
	/**
	 * Uses the activity/ck prefix, so it reaches a different endpoint from ACTIVITY_INFO's
	 * activity/activityinfo.
	 */
	public static final String SETTING_INFO = "activity/ckactivityinfo"; 

    /**
     * 第三方登录绑定
     */
	public static final String BOUNDPHONENUMBER = "account/register/getbindcode";
	/**
	 * Sits beside BOUNDPHONENUMBER under account/register, pairing getbindcode with checkbindcode
	 * in the same get-then-check split as GET_VERICODE and CHECK_VERICODE.
	 */
	public static final String THIRDORCAPTCHA = "account/register/checkbindcode";
	/**
	 * Registration variant under account/register, while THIRDLOGIN below sits under account/login
	 * beside LOGIN.
	 */
	public static final String THIRDLOGINVERIFICATION = "account/register/bindreg";
	public static final String THIRDLOGIN = "account/login/bindlogin";
	
	/*
	 * 活动评论
	 */
	public static final String ADDCOMMENT ="comment/addcomment";
	/**
	 * The list path and the add/delete status pair share the comment/ prefix with ADDCOMMENT; the
	 * two status paths differ only by add and del.
	 */
	public static final String COMMENTLIST="comment/commentlist";
	public static final String ADDCOMMENTSTATUS="comment/addcommentstatus";
	public static final String DELCOMMENTSTATUS="comment/delcommentstatus";
	
	/**
	 *添加好友 
	 */
	public final static String  ADDFRIENDS  ="account/Friends/addfriends";
	
	/**
	 * ADD_COLLECTION and DELECT_COLLECTION form the add/delete pair for collected activities, with
	 * the list reached via COLLECTION_ACTIVITY_LIST or its duplicate COLLECTIONSERCHER.
	 */
	public final static String ADD_COLLECTION="activity/addcollectionactivity" ;
	public final static String EVENTLIST ="activity/activitytypelist";
	public final static String COLLECTIONSERCHER ="activity/collectionactivitylist";
	public final static String DELECT_COLLECTION ="activity/delcollectionactivity";
	
	/**
	 * EDITSIGN and DELSIGN share the signactivity suffix with ADDSIGNUP and SIGN_ACTIVITY_LIST,
	 * differing only in the edit, del, add or list prefix.
	 */
	public final static String EDITSIGN ="activity/editsignactivity";
	public final static String DELSIGN ="activity/delsignactivity";
	
	public final static String SIGN_ACTIVITY_LIST ="activity/signactivitylist";
	/**
	 * Upload path for activity images, separate from UPDATA_USER_PHOTO under account/User.
	 */
	public static final String UP_LOAD_IMG = "activity/upLoadImg";
	
	public static final String USER_UPDATEGUIDE ="account/User/updateguide";
	public static final String EXIT_GROUP = "group/outgroup";
	public static final String GROUP_AREA = "group/getgrouparea";
	public static final String GROUP_PHOTO_AMENT = "group/photo";
	/**
	 * GROUP_CHECKSIGN, GROUP_SIGNIN, GROUP_MYSIGNS, GROUP_SIGNLIST and GROUP_SETSIGN are the sign
	 * paths under group/, separate from the activity sign-up paths above.
	 */
	public static final String GROUP_CHECKSIGN="group/checksign";
	public static final String GROUP_SIGNIN = "group/sign";
	public static final String SETTING_ACTIVITY_INFO ="activitytactivityinfo";
	public static final String GROUP_MYSIGNS ="group/mysigns";
	public static final String GROUP_SIGNLIST="group/signlist";
	//添加公告
	public static final String GROUP_ADD_NOTICE = "group/addnotice";
	/**
	 * Pairs with GROUP_ADD_NOTICE and GROUP_NOTICE_DETAILS; all three notice paths share the
	 * group/ prefix.
	 */
	public static final String GROUP_NOTICE_LIST = "group/noticelist";
	//公告详情
	public static final String GROUP_NOTICE_DETAILS = "group/noticeinfo";
	public static final String GROUP_SETSIGN = "group/setsign";
	/**
	 * GROUP_JOIN, GROUP_APPLY, GROUP_AGREEAPPLY and GROUP_INVITATION are the group membership
	 * paths; APPLY_GROUP and APPLY_DETAILS earlier reach the related applylist and applyinfo
	 * endpoints.
	 */
	public static final String GROUP_JOIN = "group/joingroup";
	public static final String GROUP_AGREEAPPLY = "group/agreeapply";
	public static final String GROUP_APPLY = "group/applygroup";
	public static final String GROUP_INVITATION = "group/invitation";
		
}
