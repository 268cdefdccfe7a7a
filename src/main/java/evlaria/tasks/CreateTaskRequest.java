package evlaria.tasks;

/** The fields of a task the driver creates; a group task built from merged orders takes the defaults. */
public class CreateTaskRequest {

    public static class Builder {
        public CreateTaskRequest build() {
            return new CreateTaskRequest();
        }
    }
}
