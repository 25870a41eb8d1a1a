package wificompat

/**
 * Listener handed to the vendor framework when a persistent Wi-Fi Direct group is added.
 */
interface CallRecordInfo
