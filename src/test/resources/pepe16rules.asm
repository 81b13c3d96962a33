; PEPE-16 memory, stack, call and exception rules: each result goes to a register.
            PLACE   0
start:      MOV     SP, 7000H
            MOV     BTE, vectors
            MOV     R1, data
            MOV     R2, 1234H
            MOV     [R1 + 2], R2        ; word store with an offset
            MOV     R3, [R1 + 2]        ; R3 = 1234H
            MOVB    R4, [R1]            ; R4 = 00FFH (big-endian: the high byte is at the even address)
            MOV     R0, data + 1
            MOVBS   R5, [R0]            ; R5 = FF80H (sign extended)
            MOVB    [R1], R2            ; the low byte of R2 (34H) goes to the high byte of the word
            MOV     R6, [R1]            ; R6 = 3480H
            PUSH    R2
            POP     R7                  ; R7 = 1234H
            CALLF   fast                ; R8 = 1, returns through RL
            CALL    routine             ; R9 = SP inside the routine (6FFEH)
            SWE     6                   ; software exception 6: R10 = 0ABH
            MOV     R0, 1
            MOV     TEMP, [R1 + R0]     ; unaligned data access (exception 8): TEMP = 0EEH
end:        JMP     end

fast:       MOV     R8, 1
            RETF
routine:    MOV     R9, SP
            RET
swe6:       MOV     R10, 0ABH
            RFE
unaligned:  MOV     TEMP, 0EEH
            RFE

vectors:      WORD    0, 0, 0, 0, 0, 0, swe6, 0, unaligned
data:       WORD    0FF80H, 0
