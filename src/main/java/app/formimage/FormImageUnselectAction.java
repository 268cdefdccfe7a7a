package app.formimage;

import com.galvoria.client.ui.adapters.FormImageAdapter;

/** Takes a picture out of a form's chosen pictures once its cell has shrunk. */
public final class FormImageUnselectAction implements Runnable {
    public final FormImageAdapter.FormImageViewHolder holder;
    public final int imageId;
    public final int position;

    public FormImageUnselectAction(FormImageAdapter.FormImageViewHolder holder, int imageId, int position) {
        this.holder = holder;
        this.imageId = imageId;
        this.position = position;
    }

    @Override
    public void run() {
        holder.formImageAdapter.imageIds.remove(Integer.valueOf(imageId));
        holder.formImageAdapter.notifyItemRemoved(position);
    }
}
