/*
 * Holds one row of the actions table as read by ActionStore: an operation, its code, a function id
 * and a result, set in the constructor and only read afterwards.
 */
package com.talrabex.bean;

public class ActionBean {
    private String operation;
    private String operationCode;
    private int functionId;
    private String operationResult;

    public ActionBean(String operation, String operationCode, int functionId, String operationResult) {
        this.operation = operation;
        this.operationCode = operationCode;
        this.functionId = functionId;
        this.operationResult = operationResult;
    }

    public String getOperation() {
        return operation;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public int getFunctionId() {
        return functionId;
    }

    public String getOperationResult() {
        return operationResult;
    }
}
