/*
 * Throws HttpException built from the status code and the object converted to text, with null
 * written as "null".
 */
package unnamed;

import com.alipay.android.phone.mrpc.core.HttpException;

public final class HttpExceptionThrower {
    public static void throwHttpException(Object obj, Integer statusCode) throws HttpException {
        throw new HttpException(statusCode, ""+obj);
    }
}
