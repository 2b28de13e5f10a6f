/*
 * Unchecked exception that carries only a message and signals a failed API operation.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

public class APIOperationException extends RuntimeException {

  public APIOperationException(String message) {
    super(message);
  }
}
