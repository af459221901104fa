package api.request;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Cancelling an ApiRequest is permanent, so each attempt needs a new instance from create().
 */
public interface RequestFactory<T> {
	/**
	 * 新しいHTTPリクエストを作成する
	 * 
	 * @param address
	 *            プロキシアドレス
	 * @param clientVersion
	 *            クライアントバージョン(ＵＡのバージョン部分)
	 * @param cookies
	 *            HTTPヘッダのCookieに出力するもの
	 * @return HTTPリクエストクラス
	 */
	public CsrfRequest<T> create(InetSocketAddress address,
			String clientVersion, List<String> cookies);
}
