/*
 * Compiles the expression string with Crunch and returns its numeric value.
 */
package com.vellalin.LiteFish.managers;

import redempt.crunch.Crunch;

public class MathExpressions {

    public static Double evaluate(String expression) {
        return Crunch.compileExpression(expression).evaluate();
    }

}
