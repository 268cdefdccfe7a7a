/*
 * Pairs a question's id with the driver's answer text; both fields are public and final, the
 * getters return them as they are, and toString prints both for logging.
 */
package evlaria.actions;

import androidx.annotation.NonNull;

/** The driver's answer to one question of an action's flow. */
public class QuestionResult {
    public final long questionId;
    @NonNull
    public final String answer;

    public QuestionResult(long questionId, @NonNull String answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    public long getQuestionId() {
        return questionId;
    }

    @NonNull
    public String getAnswer() {
        return answer;
    }

    @NonNull
    @Override
    public String toString() {
        return "QuestionResult{questionId=" + questionId + ", answer=" + answer + '}';
    }
}
