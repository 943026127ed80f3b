/*
 * Approval handler that marks every authorization request approved, both before and after the
 * approval step, so the user is never asked to consent to scopes.
 */
package top.doudou.common.oauth2.handler;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.approval.ApprovalStore;
import org.springframework.security.oauth2.provider.approval.ApprovalStoreUserApprovalHandler;

/**
 * 自定义用户认证处理 不做授权
 */
public class AutoUserApprovalHandler extends ApprovalStoreUserApprovalHandler {

    /**
     * Local copy of the store passed to setApprovalStore, kept so that getApprovalStore can return
     * it; the setter also hands the store to the parent.
     */
    private ApprovalStore approvalStore;

    @Override
    public AuthorizationRequest checkForPreApproval(AuthorizationRequest authorizationRequest, Authentication userAuthentication) {
        authorizationRequest.setApproved(true);
        return authorizationRequest;
    }

    @Override
    public AuthorizationRequest updateAfterApproval(AuthorizationRequest authorizationRequest, Authentication userAuthentication) {
        authorizationRequest.setApproved(true);
        return authorizationRequest;
    }


    public ApprovalStore getApprovalStore() {
        return approvalStore;
    }

    @Override
    public void setApprovalStore(ApprovalStore approvalStore) {
        super.setApprovalStore(approvalStore);
        this.approvalStore = approvalStore;
    }

}
