/*
 * Builds temporary OSS credentials from the access key id, secret, security token and expiration
 * stored in NotePrefs, reading them fresh on every getFederationToken call.
 */
package app.download

import app.account.NotePrefs
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken

class OssTokenProvider : OSSFederationCredentialProvider() {
    @Throws(ClientException::class)
    override fun getFederationToken(): OSSFederationToken = OSSFederationToken(
        NotePrefs.instance.getOssAccessKeyId(), NotePrefs.instance.getOssAccessKeySecret(),
        NotePrefs.instance.getOssSecurityToken(), NotePrefs.instance.getOssExpiration()
    )
}
