/*
 * Renders the body of a dialog where the user types a new item count, checks it against a digit
 * pattern and a maximum, and passes the accepted number to a callback. The text and an error flag
 * live in remembered state. The change handler updates the flag on every edit, while the Done key
 * and the update button each check the text again before calling onUpdateClick. When the dialog
 * appears, the field takes focus, its text is selected and the keyboard is shown after a short
 * wait. A preview draws it on a rounded sheet with the default configuration.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.ManualCountEditDialog
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

import kotlinx.coroutines.delay

/**
 * Accepts one to six digits with no leading zero, so "42" passes while "", "0", "042", "-5" and
 * "1234567" fail. The largest match is 999999, so the toInt calls on matched text cannot overflow.
 */
private val inputRegex = Regex("^[1-9][0-9]{0,5}$")

/**
 * Cancel is forwarded untouched. onUpdateClick receives a value only when the text matches the
 * pattern and lies within 0..maxCount. Closing the dialog is left to the caller.
 */
@Composable
internal fun UpdateItemCountDialog(
    config: ManualCountEditDialog,
    dialogState: ManualEditDialogData,
    onCancelClick: () -> Unit,
    onUpdateClick: (updatedValue: Int) -> Unit,
) {
    // Starts from the current count and is remembered without a key, so a later dialogState with a
    // different count does not reset the typed text while this composable stays in composition.
    val inputState = remember { mutableStateOf(TextFieldValue(dialogState.count.toString())) }
    // Starts false whatever the initial count is, so the update button starts enabled; its click
    // handler still applies its own range check.
    val isError = remember { mutableStateOf(false) }

    // Dynamic colors
    val dividerColor = config.dividerColor.colorOrPalette()
    // The title colour is reused as the colour of the typed text in the field.
    val overlineTextColor = config.title.color.colorOrPalette()

    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (config.title.visible) {
                Text(
                    config.title.textValue(), color = overlineTextColor,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.subtitle2.withShadow(config.title)
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            if (config.info.visible) {
                Text(
                    config.info.textValue(), color = config.info.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(config.info)
                )

                Spacer(modifier = Modifier.height(6.dp))
            }
            val focusRequester = remember { FocusRequester() }
            val keyboardController = LocalSoftwareKeyboardController.current

            // Focus the input and show the keyboard shortly after the dialog appears
            LaunchedEffect(focusRequester) {
                focusRequester.requestFocus()
                delay(100)
                keyboardController?.show()
            }

            // Rebuilt only when dialogState changes, so it always reads the current maxCount.
            // Every edit is stored, even invalid ones, so the field shows exactly what was typed
            // and only the error flag marks it. With maxCount 9: "5" clears the error, "12"
            // matches the pattern but exceeds 9 and sets it, and "" fails the pattern and sets it.
            val onModifyValue = remember(dialogState) {
                { newValue: TextFieldValue ->
                    val input = newValue.text
                    if (input.matches(inputRegex)) {
                        if (input.isNotBlank()) {
                            val max = dialogState.maxCount
                            isError.value = input.toInt() < 0 || input.toInt() > max
                        } else {
                            isError.value = false
                        }
                    } else {
                        isError.value = true
                    }
                    inputState.value = newValue
                }
            }

            // The unfocused border is the divider colour at 90% of its alpha, so an opaque divider
            // gives 0.9.
            val borderColor = dividerColor.copy(alpha = dividerColor.alpha * 0.9f)

            OutlinedTextField(
                trailingIcon = {
                    if (inputState.value.text.isNotEmpty() && config.clearTextButton.visible) {
                        // Shown only while there is text and the clear button is configured
                        // visible; it fills the field's height so the whole strip is tappable.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .clickable {
                                    // Empty text fails the pattern, so the flag is set here to
                                    // match what onModifyValue would decide, which disables the
                                    // update button until a valid number is typed.
                                    isError.value = true

                                    inputState.value = TextFieldValue("")
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = config.clearTextButton.color.colorOrPalette())
                        }
                    }
                },
                isError = isError.value,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = overlineTextColor,
                    focusedBorderColor = dividerColor,
                    unfocusedBorderColor = borderColor
                ),
                value = inputState.value,
                onValueChange = onModifyValue,
                singleLine = true,
                maxLines = 1,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = remember(dialogState, onUpdateClick) {
                    // The Done key repeats the update button's check: it submits only when the
                    // text matches and the number is within 0..maxCount, and otherwise does
                    // nothing.
                    KeyboardActions(onDone = {
                        val input = inputState.value.text
                        if (input.matches(inputRegex)) {
                            if (input.isNotBlank()) {
                                val max = dialogState.maxCount
                                val currentCount = inputState.value.text.toInt()
                                if (currentCount >= 0 && currentCount <= max) {
                                    onUpdateClick.invoke(inputState.value.text.toInt())
                                }
                            }
                        }
                    })
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .focusRequester(focusRequester)
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) {
                            // Selecting the whole text on focus makes the first keystroke replace
                            // the old count, so with "7" shown, typing "3" gives "3" rather than
                            // "73".
                            val currentText = inputState.value.text
                            inputState.value = inputState.value.copy(
                                selection = TextRange(0, currentText.length)
                            )
                        }
                    }
            )
        }
        // A 1 dp full-width line in the divider colour separates the input area from the buttons.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(dividerColor)
        )

        // Action buttons with width of parent
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons take weight 1, so they split the row equally around the 8 dp gap.
                GalleroButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    config = config.cancelButton,
                    onClick = onCancelClick,
                )
                Spacer(Modifier.width(8.dp))
                // Disabled while the error flag is set. Its click handler validates the text on
                // its own, because the flag starts false and can accept a count that is out of
                // range.
                GalleroButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    config = config.updateButton,
                    onClick = remember(dialogState, onUpdateClick) {
                        {
                            // The same check as the Done key, recomputed from the current text at
                            // click time rather than taken from the error flag.
                            val input = inputState.value.text
                            if (input.matches(inputRegex)) {
                                if (input.isNotBlank()) {
                                    val max = dialogState.maxCount
                                    val currentCount = inputState.value.text.toInt()
                                    if (currentCount >= 0 && currentCount <= max) {
                                        onUpdateClick.invoke(inputState.value.text.toInt())
                                    }
                                }
                            }
                        }
                    },
                    enabled = !isError.value
                )
            }
        }
    }
}

@Preview
@Composable
fun UpdateItemCountDialogPreview() {
    // Uses the default manual count dialog configuration from MultipleScanningMode, with a count
    // of 7 and a maximum of 9, so the preview opens in a valid, error-free state.
    val config = MultipleScanningMode().manualCountEditDialog

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.LightGray),
        contentAlignment = Alignment.Center
    ) {
        // Clipped to rounded corners and filled with the configured sheet colour to approximate
        // how the dialog looks when hosted.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(config.sheetColor.colorOrPalette()),
            contentAlignment = Alignment.TopStart
        ) {
            UpdateItemCountDialog(
                config = config,
                dialogState = ManualEditDialogData(
                    uuid = "",
                    count = 7,
                    maxCount = 9
                ),
                onCancelClick = { },
                onUpdateClick = { }
            )
        }
    }
}
