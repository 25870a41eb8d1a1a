package appdata

/**
 * Registered with the app data service to hear about a backup or restore of app data.
 */
interface AppDataCallback
