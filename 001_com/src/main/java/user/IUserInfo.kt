package user

/**
 * A user of the device as the user manager reports it.
 */
interface IUserInfo
