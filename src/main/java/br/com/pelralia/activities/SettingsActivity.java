/*
 * Lets a signed-in user rename themselves, log off or delete their account. configureView builds
 * the rename and delete dialogs once and keeps them in fields, so the click handlers only reset
 * the text fields and show the dialogs again. Renaming and deleting both go through
 * AccountServices, with a busy indicator shown until the callback arrives; any ApiError message is
 * shown in a dialog. Logging off and a successful deletion both clear stored login data through
 * PreferenceData.logout and then leave the screen through onBackPressed.
 */
package br.com.pelralia.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.services.AccountServices;
import br.com.pelralia.API.services.callbacks.SimpleCallback;
import br.com.pelralia.R;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;

import com.jaeger.library.StatusBarUtil;

public class SettingsActivity extends PelraliaActivity {
    private Dialog nameDialog;
    private Dialog deleteDialog;
    private EditText name;
    private EditText delete;
    private boolean close;

    @Override
    public int getContentView() {
        return R.layout.activity_settings;
    }

    @Override
    public void configureView(Bundle extras) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appBlueDark), 0);

        DialogBuilder builder = new DialogBuilder(this);
        View view = View.inflate(this, R.layout.dialog_name, null);
        name = view.findViewById(R.id.name);
        // Any editor action submits the name, whatever its action id, and returning true marks the
        // action as handled.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                updateName();
                return true;
            }
        });
        builder.setContent(view);
        builder.setCancelButton("Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });
        builder.setConfirmButton("Confirmar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateName();
            }
        });

        nameDialog = builder.create();
        // Utils.beginEdit runs on every showing of this dialog, not only the first, because the
        // same dialog object is reused.
        nameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Utils.beginEdit(name);
            }
        });

        DialogBuilder deleteBuilder = new DialogBuilder(this);
        View deleteView = View.inflate(this, R.layout.dialog_delete, null);
        delete = deleteView.findViewById(R.id.delete);
        // As with the name field, any editor action runs the same check as the Confirmar button.
        delete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirmDelete();
                return true;
            }
        });
        deleteBuilder.setContent(deleteView);
        deleteBuilder.setCancelButton("Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteBuilder.setConfirmButton("Confirmar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        deleteDialog = deleteBuilder.create();
    }

    // Click events
    @Override
    public void backPressed(View view) {
        onBackPressed();
    }
    public void changeName(View view) {
        // Prefills the reused dialog with the stored full name, so edits left unsaved from an
        // earlier showing are discarded.
        name.setText(PreferenceData.getUserFullName());
        nameDialog.show();
    }
    public void logoff(View view) {
        // Only Sim has an action; Não passes a null listener.
        DialogBuilder.dialogWithMessage(this, "Deseja mesmo sair?", "Sim", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceData.logout();
                onBackPressed();
            }
        }, "Não", null);
    }
    public void deleteAccount(View view) {
        // Clears text left from a previous attempt, so the confirmation word must be typed again
        // each time.
        delete.setText("");
        deleteDialog.show();
    }
    private void confirmDelete() {
        // Deletion needs the word excluir in any letter case: EXCLUIR or Excluir match, but
        // excluir with a trailing space does not. A second yes/no prompt then guards the request.
        if (delete.getText().toString().compareToIgnoreCase("excluir") == 0) {
            DialogBuilder.dialogWithMessage(this, "Deseja mesmo excluir sua conta? Esta ação não pode ser desfeita.", "Sim", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typing dialog is closed on Sim and on Não, so after a refusal the word
                    // must be typed again next time.
                    deleteDialog.dismiss();

                    proceedDelete();
                }
            }, "Não", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        else {
            DialogBuilder.dialogWithMessage(this, "Digite excluir no campo indicado para confirmar.");
        }
    }
    private void proceedDelete() {
        // The indicator covers the request and is dismissed first in both callbacks.
        showIndicator();
        AccountServices.deleteAccount(this, new SimpleCallback() {
            @Override
            public void onSuccess() {
                dismissIndicator();
                // Stored login data is cleared only after the server confirms deletion; on failure
                // the user stays logged in on this screen.
                PreferenceData.logout();
                onBackPressed();
            }

            @Override
            public void onFailure(ApiError error) {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(SettingsActivity.this, error.getMessage());
            }
        });
    }
    private void updateName() {
        String newName = name.getText().toString();
        // Only an empty field is rejected; a name made only of spaces is sent as it is.
        if (newName.length() == 0) {
            DialogBuilder.dialogWithMessage(this, "Digite seu nome");
            Utils.beginEdit(name);
            return;
        }

        Utils.closeKeyboard(this);
        showIndicator();
        AccountServices.updateName(this, newName, new SimpleCallback() {
            @Override
            public void onSuccess() {
                // The dialog closes only on success, so after a failure the user can correct the
                // name and retry in the same dialog.
                nameDialog.dismiss();
                dismissIndicator();
                DialogBuilder.dialogWithMessage(SettingsActivity.this, "Nome atualizado com sucesso");
            }

            @Override
            public void onFailure(ApiError error) {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(SettingsActivity.this, error.getMessage());
            }
        });
    }
}
