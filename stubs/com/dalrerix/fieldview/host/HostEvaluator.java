// Stands in for the managed host's calculated-field evaluator (the host side of
// model/interfaces/FieldViewEvaluator): evaluates the arithmetic expressions of calculation
// questions, with Q(id) standing for the number answered to question id.
package com.dalrerix.fieldview.host;

import android.text.TextUtils;

import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Grammar: numbers, + - * /, unary + and -, parentheses, and Q(id) for the answer of question id
 * (its answer value, or its answer text when the value is empty). Results are rounded to 10
 * decimal places and written without trailing zeros ("2.5", "4"). Any other name (e.g. the custom
 * variable lookup CV(...)), an unanswered or non-numeric question, or a division by zero gives an
 * error result.
 */
public class HostEvaluator implements FieldViewEvaluator {

    private static final int RESULT_SCALE = 10;

    private final FormQuestionReader reader;

    public HostEvaluator(FormQuestionReader reader) {
        this.reader = reader;
    }

    @Override
    public Result evaluate(String expression) {
        try {
            Parser parser = new Parser(expression == null ? "" : expression);
            double value = parser.parseExpression();
            parser.skipSpaces();
            if (!parser.atEnd()) {
                throw new EvaluationException("Unexpected '" + parser.peek() + "' at position " + (parser.pos + 1));
            }
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                throw new EvaluationException("The result is not a number");
            }
            return new HostResult(format(value), null);
        } catch (EvaluationException e) {
            return new HostResult(null, e.getMessage());
        }
    }

    private static String format(double value) {
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(RESULT_SCALE, RoundingMode.HALF_UP).stripTrailingZeros();
        if (decimal.signum() == 0) {
            return "0";
        }
        return decimal.toPlainString();
    }

    private double questionValue(long questionId) throws EvaluationException {
        FormTemplate question = reader.getQuestion(questionId);
        if (question == null) {
            throw new EvaluationException("Question " + questionId + " was not found");
        }
        FormAnswer answer = question.getFirstAnswer();
        String text = null;
        if (answer != null) {
            text = TextUtils.isEmpty(answer.getAnswerValue()) ? answer.getAnswerText() : answer.getAnswerValue();
        }
        if (text == null || text.trim().isEmpty()) {
            throw new EvaluationException("Question " + questionId + " has no answer");
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new EvaluationException("The answer to question " + questionId + " is not a number");
        }
    }

    private static class EvaluationException extends Exception {
        EvaluationException(String message) {
            super(message);
        }
    }

    private class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        // expression := term (('+' | '-') term)*
        double parseExpression() throws EvaluationException {
            double value = parseTerm();
            while (true) {
                skipSpaces();
                if (accept('+')) {
                    value += parseTerm();
                } else if (accept('-')) {
                    value -= parseTerm();
                } else {
                    return value;
                }
            }
        }

        // term := factor (('*' | '/') factor)*
        private double parseTerm() throws EvaluationException {
            double value = parseFactor();
            while (true) {
                skipSpaces();
                if (accept('*')) {
                    value *= parseFactor();
                } else if (accept('/')) {
                    double divisor = parseFactor();
                    if (divisor == 0) {
                        throw new EvaluationException("Division by zero");
                    }
                    value /= divisor;
                } else {
                    return value;
                }
            }
        }

        // factor := ('+' | '-') factor | number | '(' expression ')' | name '(' arguments ')'
        private double parseFactor() throws EvaluationException {
            skipSpaces();
            if (accept('+')) {
                return parseFactor();
            }
            if (accept('-')) {
                return -parseFactor();
            }
            if (accept('(')) {
                double value = parseExpression();
                expect(')');
                return value;
            }
            if (atEnd()) {
                throw new EvaluationException("The expression ends too early");
            }
            char c = peek();
            if (Character.isDigit(c) || c == '.') {
                return parseNumber();
            }
            if (Character.isLetter(c)) {
                return parseCall();
            }
            throw new EvaluationException("Unexpected '" + c + "' at position " + (pos + 1));
        }

        private double parseNumber() throws EvaluationException {
            int start = pos;
            while (!atEnd() && (Character.isDigit(peek()) || peek() == '.')) {
                pos++;
            }
            String number = text.substring(start, pos);
            try {
                return Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new EvaluationException("'" + number + "' is not a number");
            }
        }

        private double parseCall() throws EvaluationException {
            int start = pos;
            while (!atEnd() && Character.isLetterOrDigit(peek())) {
                pos++;
            }
            String name = text.substring(start, pos);
            if (!"Q".equalsIgnoreCase(name)) {
                throw new EvaluationException("Unknown name '" + name + "'");
            }
            skipSpaces();
            expect('(');
            skipSpaces();
            int idStart = pos;
            while (!atEnd() && Character.isDigit(peek())) {
                pos++;
            }
            if (idStart == pos) {
                throw new EvaluationException("Q( must be followed by a question number");
            }
            long questionId = Long.parseLong(text.substring(idStart, pos));
            skipSpaces();
            expect(')');
            return questionValue(questionId);
        }

        private void expect(char c) throws EvaluationException {
            skipSpaces();
            if (!accept(c)) {
                throw new EvaluationException("'" + c + "' expected at position " + (pos + 1));
            }
        }

        private boolean accept(char c) {
            if (!atEnd() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void skipSpaces() {
            while (!atEnd() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        boolean atEnd() {
            return pos >= text.length();
        }

        char peek() {
            return text.charAt(pos);
        }
    }

    private static class HostResult implements Result {
        private final String result;
        private final String errorMessage;

        HostResult(String result, String errorMessage) {
            this.result = result;
            this.errorMessage = errorMessage;
        }

        @Override
        public boolean hasError() {
            return errorMessage != null;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String getResult() {
            return result;
        }
    }
}
