/* Stand-in of the host platform's metadata model: ExchangeRateField (not part of the product). */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * An exchange rate field; the related fields are named by id.
 */
public class ExchangeRateField extends Field<Object> {

    private static final long serialVersionUID = 1L;

    private String originalCurrencyFieldId;
    private String targetCurrencyFieldId;
    private String exRateTypeFieldId;
    private String exRateDateFieldId;
    private String exRateQuotationId;

    public String getOriginalCurrencyFieldId() {
        return originalCurrencyFieldId;
    }

    public void setOriginalCurrencyFieldId(String originalCurrencyFieldId) {
        this.originalCurrencyFieldId = originalCurrencyFieldId;
    }

    public String getTargetCurrencyFieldId() {
        return targetCurrencyFieldId;
    }

    public void setTargetCurrencyFieldId(String targetCurrencyFieldId) {
        this.targetCurrencyFieldId = targetCurrencyFieldId;
    }

    public String getExRateTypeFieldId() {
        return exRateTypeFieldId;
    }

    public void setExRateTypeFieldId(String exRateTypeFieldId) {
        this.exRateTypeFieldId = exRateTypeFieldId;
    }

    public String getExRateDateFieldId() {
        return exRateDateFieldId;
    }

    public void setExRateDateFieldId(String exRateDateFieldId) {
        this.exRateDateFieldId = exRateDateFieldId;
    }

    public String getExRateQuotationId() {
        return exRateQuotationId;
    }

    public void setExRateQuotationId(String exRateQuotationId) {
        this.exRateQuotationId = exRateQuotationId;
    }
}
