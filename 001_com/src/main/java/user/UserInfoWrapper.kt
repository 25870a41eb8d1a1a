package user

/**
 * Holds the platform's user info object (android.content.pm.UserInfo) that a user manager call
 * gave back.
 */
class UserInfoWrapper(val userInfo: Any) : IUserInfo
