package app.proxy.ui

/** What an ip-api style lookup says about one address (filled by IpInfoClient.parseIpInfo). */
data class IpInfo(
    val ip: String,
    val country: String,
    val countryCode: String,
    val region: String,
    val city: String,
    val zip: String,
    val isp: String,
    val org: String,
    val asn: String,
    val timezone: String
)
