package com.ralmerex.model;

/** A freight rule and its explanation. */
public class InstructionRule {
    private String rule;
    private String instruction;

    public String getRule() {
        return rule;
    }

    public String getInstruction() {
        return instruction;
    }
}
