/*
 * Wraps the per-message send details in one object, which is nested inside the query response.
 */
package top.doudou.common.sms.details.entity.back.send;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class SmsSendDetailsDto implements Serializable {
    List<SmsSendDetailDTO> smsSendDetailDTO;
}
