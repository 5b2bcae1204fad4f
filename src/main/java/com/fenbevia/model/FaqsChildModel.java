/*
 * Holds one answer string, the child entry listed under a question in FaqsModel.
 */
package com.fenbevia.model;

public class FaqsChildModel {

    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
