/*
 * One FAQ entry: a question, its answer and the scope ("playing" or "making") it belongs to.
 */
package com.brilavex.data;

import java.util.Map;

public class SMLFAQ
{
    private final String question;
    private final String answer;
    private final String scope;

    public SMLFAQ(Map<String, Object> map)
    {
        this.question = (String) map.get("question");
        this.answer = (String) map.get("answer");
        this.scope = (String) map.get("scope");
    }

    public String getQuestion() { return question; }

    public String getAnswer() { return answer; }

    public String getScope() { return scope; }
}
