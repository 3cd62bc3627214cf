/*
 * Reuses UpdateRespository unchanged, only forwarding the request body to its constructor.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

public class GetOtpRepository extends UpdateRespository {
    public GetOtpRepository(HashMap<String, Object> body) {
        super(body);
    }
}
